/*
 * Requests the configuration list. Each Bean is one key and value entry from it. The typed
 * accessors let a caller scan the list and read the entry whose key starts with the wanted prefix.
 */
package com.calnelix.yxt.http.api

import com.hjq.http.config.IRequestApi


class PianoConfigApi : IRequestApi {
    override fun getApi(): String = "app/config/list"

    // Each accessor below yields the value only when the config key matches its prefix.
    class Bean {
        /**
         * All three default to empty text when the JSON omits them.
         */
        val name: String? = ""
        val configKey: String? = ""
        val value: String? = ""

        /**
         * configKey!! throws NullPointerException when an entry has a null key, in this and every
         * accessor below.
         */
        val workPart: String?
            get() = if (configKey!!.startsWith("yxt.room.work-part")) {
                value
            } else {
                ""
            }


        /**
         * The number accessors share one rule: a matching key with an empty or null value gives 0.
         * A value of "7" gives 7. A non-numeric value makes toInt throw NumberFormatException.
         */
        val prepDays: Int
            get() = if (configKey!!.startsWith("yxt.room.prep-days")) {
                if (value.isNullOrEmpty()) {
                    0
                } else {
                    value!!.toInt()
                }
            } else {
                0
            }


        /**
         * startsWith means a longer key with this prefix also matches.
         */
        val openDoorLimit: Int
            get() = if (configKey!!.startsWith("yxt.room.open-door")) {
                if (value.isNullOrEmpty()) {
                    0
                } else {
                    value!!.toInt()
                }
            } else {
                0
            }


        /**
         * A non-matching key gives 0, the same as an empty value, so the caller cannot tell the
         * two apart.
         */
        val maxKeep: Int
            get() = if (configKey!!.startsWith("yxt.order.max-keep")) {
                if (value.isNullOrEmpty()) {
                    0
                } else {
                    value!!.toInt()
                }
            } else {
                0
            }


        val minKeep: Int
            get() = if (configKey!!.startsWith("yxt.order.min-keep")) {
                if (value.isNullOrEmpty()) {
                    0
                } else {
                    value!!.toInt()
                }
            } else {
                0
            }


        val brokenTime: Int
            get() = if (configKey!!.startsWith("yxt.order.broken-time")) {
                if (value.isNullOrEmpty()) {
                    0
                } else {
                    value!!.toInt()
                }
            } else {
                0
            }


        val maxCreate: Int
            get() = if (configKey!!.startsWith("yxt.order.max-create")) {
                if (value.isNullOrEmpty()) {
                    0
                } else {
                    value!!.toInt()
                }
            } else {
                0
            }


        /**
         * Like workPart, the value is returned as it is, and it may be null.
         */
        val rules: String?
            get() = if (configKey!!.startsWith("yxt.order.rules")) {
                value
            } else {
                ""
            }

    }

}
