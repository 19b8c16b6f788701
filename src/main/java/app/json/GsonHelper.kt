package app.json

import com.google.gson.Gson

/**
 * desc   : 共用的 Gson, for replies whose type is known only after reading them
 */
object GsonHelper {

    private val gson = Gson()

    @JvmStatic
    fun getInstance(): Gson = gson
}
