package com.calnelix.yxt.http.api

import na.c_2

/**
 * Declares no fields of its own; it only supplies the path from c().
 */
class PianoTypeApi: c_2 {
    override fun c() = "room/getRoomTypeList"
}
