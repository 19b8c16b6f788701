/*
 * Asks for the outcome of an open-door operation, keyed by the hardware id and operation id from
 * PianoKeyApi.Bean.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class PianoKeyResultApi : IRequestApi {
    override fun getApi(): String = "app/subscribe/openDoor/result"

    private var hardwareId: String? = null
    private var operationId: String? = null

    fun setHardwareId(hardwareId: String?): PianoKeyResultApi {
        this.hardwareId = hardwareId
        return this
    }

    fun setOperationId(operationId: String?): PianoKeyResultApi {
        this.operationId = operationId
        return this
    }

    class Bean {
        /**
         * True only when the status equals "success" exactly. Case matters, and null or any other
         * text gives false.
         */
        val isSuccess: Boolean
            get() = "success" == operationStatus

        private var operationStatus: String? = null
    }
}
