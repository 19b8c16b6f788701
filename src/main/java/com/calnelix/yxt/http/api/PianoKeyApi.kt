/*
 * Builds the open-door request for a booking id. Bean returns the hardware id and an operation id.
 * Those two ids are what PianoKeyResultApi sends to ask for the outcome of the operation.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class PianoKeyApi : IRequestApi {
    override fun getApi(): String = "app/subscribe/openDoor"

    private var id: String? = null

    fun setId(id: String?): PianoKeyApi {
        this.id = id
        return this
    }

    class Bean {
        /**
         * Passed on to PianoKeyResultApi.setHardwareId.
         */
        var hardwareId: String? = null
            private set
        var operation: OperationBean? = null
            private set

        /**
         * False unless the response sets it.
         */
        var isCallDevice = false
            private set

        class OperationBean {
            /**
             * Passed on to PianoKeyResultApi.setOperationId.
             */
            var operationId: String? = null
                private set

            private var success = false

            /**
             * Written as a plain function because success is private. It defaults to false.
             */
            fun isSuccess(): Boolean = success
        }
    }
}
