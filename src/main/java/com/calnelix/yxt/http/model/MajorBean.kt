/*
 * Holds a major record that can be passed between Android components as a Parcelable and shown
 * through DisplayNameProvider. The id and name getters fall back to an empty string, writing it
 * back into the field when it was null.
 */
package com.calnelix.yxt.http.model

import android.os.Parcel
import android.os.Parcelable
import display.DisplayNameProvider

class MajorBean() : Parcelable, DisplayNameProvider {
    var id: String? = ""
    var name: String? = ""
    private var isFace: Int = 0
    var gradeName: String? = ""
    var termId: Int = 0
    var gradId: Int = 0

    /**
     * Only id, name and isFace are read, in the same order writeToParcel writes them. As a result,
     * gradeName, termId and gradId come back as their defaults after a parcel round trip.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        isFace = parcel.readInt()
    }

    fun getIdOrEmpty(): String? {
        return getNonNullId()
    }

    fun getIdAlias(): String? {
        return getNonNullId()
    }

    fun getNameOrEmpty(): String? {
        return getNonNullName()
    }

    fun getIsNotFace(): Boolean {
        return isFace == 0
    }

    fun getNameAlias(): String? {
        return getNonNullName()
    }

    fun getNonNullName(): String {
        if (name == null){
            name = ""
        }
        return name!!
    }

    fun getNonNullId(): String {
        if (id == null){
            id = ""
        }
        return id!!
    }

    /**
     * A null or empty name yields gradeName, which may itself be null; along the way, a null name
     * is replaced by an empty string.
     */
    override fun getDisplayName(): String? {
        if (name != null && name!!.isNotEmpty())
            return name
        else if (getNameAlias() != null && getNameAlias()!!.isNotEmpty()){
            return getNameAlias()
        }

        return gradeName
    }



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(isFace)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MajorBean> {
        override fun createFromParcel(parcel: Parcel): MajorBean {
            return MajorBean(parcel)
        }


        override fun newArray(size: Int): Array<MajorBean?> {
            return arrayOfNulls(size)
        }
    }

}
