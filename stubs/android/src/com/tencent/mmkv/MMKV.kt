// Stand-in for MMKV (served, but its native library loads on Android devices only): the same
// key-value calls kept in SharedPreferences. Parcelables are stored as their marshalled bytes.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

/**
 * Listener registration and getAll pass straight through to SharedPreferences in this stub,
 * whereas MMKV throws UnsupportedOperationException for them.
 */
class MMKV private constructor(private val preferences: SharedPreferences) : SharedPreferences by preferences {

    fun encode(key: String, value: String?): Boolean = commit { putString(key, value) }
    fun encode(key: String, value: Int): Boolean = commit { putInt(key, value) }
    fun encode(key: String, value: Long): Boolean = commit { putLong(key, value) }
    fun encode(key: String, value: Float): Boolean = commit { putFloat(key, value) }
    fun encode(key: String, value: Boolean): Boolean = commit { putBoolean(key, value) }

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return commit { remove(key) }
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            val bytes = parcel.marshall()
            return commit { putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)) }
        } finally {
            parcel.recycle()
        }
    }

    fun decodeString(key: String, defaultValue: String? = null): String? = preferences.getString(key, defaultValue)
    fun decodeInt(key: String, defaultValue: Int = 0): Int = preferences.getInt(key, defaultValue)
    fun decodeLong(key: String, defaultValue: Long = 0): Long = preferences.getLong(key, defaultValue)
    fun decodeFloat(key: String, defaultValue: Float = 0f): Float = preferences.getFloat(key, defaultValue)
    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = preferences.getBoolean(key, defaultValue)

    fun <T : Parcelable> decodeParcelable(key: String, type: Class<T>): T? {
        val text = preferences.getString(key, null) ?: return null
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = type.getField("CREATOR").get(null) as Parcelable.Creator<T>
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun putBoolean(key: String, value: Boolean): MMKV {
        encode(key, value)
        return this
    }

    fun removeValueForKey(key: String) {
        commit { remove(key) }
    }

    fun clearAll() {
        commit { clear() }
    }

    private inline fun commit(block: SharedPreferences.Editor.() -> Unit): Boolean {
        val editor = preferences.edit()
        editor.block()
        return editor.commit()
    }

    companion object {
        private var context: Context? = null

        /**
         * Only the application context is kept: no native library loads, no files are created, and
         * values go to the SharedPreferences file that defaultMMKV opens rather than to the
         * returned directory.
         */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val context = context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }
}
