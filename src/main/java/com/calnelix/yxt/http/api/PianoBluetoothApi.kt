/*
 * Requests a Bluetooth door opening for one reservation id; a null id is left unset.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class PianoBluetoothApi : IRequestApi {

    private var id: String? = null

    fun setId(id: String?): PianoBluetoothApi {
        this.id = id
        return this
    }

    override fun getApi(): String? = "app/subscribe/bluetooth/openDoor"
}
