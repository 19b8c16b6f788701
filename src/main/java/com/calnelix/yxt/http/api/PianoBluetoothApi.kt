package com.calnelix.yxt.http.api

import pa.c_2

class PianoBluetoothApi : c_2 {

    /**
     * Stays null until setId is called.
     */
    private var id: String? = null

    fun setId(id: String?): PianoBluetoothApi {
        this.id = id
        return this
    }

    override fun c(): String? = "app/subscribe/bluetooth/openDoor"
}
