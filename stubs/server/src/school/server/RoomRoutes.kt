// Stand-in for the school's server (not served): exclusive rooms, i.e. rooms assigned to one
// user for set days and hours — the user's list (by status), a room's detail, its door-open
// records, the Bluetooth lock details for opening it, and the callback that records an opening.
package school.server

internal fun Routes.roomRoutes() {
    on("room/getExclusiveList") { c ->
        // No status asks for the rooms in use: all but the disabled ("5") and expired ("6") ones.
        val status = c.req.opt("status")
        c.page(c.store.seed.exclusive.filter { it.userId == c.user.id && (if (status == null) it.status != "5" && it.status != "6" else it.status == status) })
            .map { exclusiveBean(c, it) }
    }

    on("room/getExclusiveDetail") { c -> exclusiveBean(c, c.ownExclusive(byRoom = false)) }

    on("room/openRecord") { c ->
        val e = c.ownExclusive(byRoom = true)
        c.page(c.store.openRecords.filter { it.roomId == e.roomId && it.userId == c.user.id }.sortedByDescending { it.openTime })
            .map { mapOf("id" to it.id.toString(), "openTime" to it.openTime, "weekStr" to weekday(it.openTime), "openType" to it.openType) }
    }

    on("room/openDoor") { c ->
        val e = c.ownExclusive(byRoom = true)
        c.checkAvailable(e)
        bluetooth(c.store.room(e.roomId)!!)
    }

    on("room/openCallback") { c ->
        val e = c.ownExclusive(byRoom = true)
        c.store.openRecords += OpenRecord(c.store.newId(), e.roomId, c.user.id, c.now, c.req.optInt("openType") ?: 1)
        true
    }
}

/** The caller's exclusive room named by roomId ([byRoom]) or by its own id. */
private fun Call.ownExclusive(byRoom: Boolean): Exclusive {
    val key = req.int(if (byRoom) "roomId" else "id")
    return store.seed.exclusive.firstOrNull { (if (byRoom) it.roomId else it.id) == key && it.userId == user.id }
        ?: throw ApiError(500, "没有该琴房的使用权限")
}

/** Opening is allowed on an available date and weekday, outside the banned days, in an available hour. */
private fun Call.checkAvailable(e: Exclusive) {
    val today = dayIndex(now)
    val from = e.availableStartDay?.let { dayIndex(at(it, "00:00")) }
    val to = e.availableEndDay?.let { dayIndex(at(it, "00:00")) }
    val weekDay = java.time.LocalDate.ofEpochDay(today).dayOfWeek.value.toString()
    val clock = fmt(now, "HH:mm")
    val inHours = e.availableTime.isEmpty() || e.availableTime.any {
        val (a, b) = it.split('-', '~').map { t -> t.trim().padStart(5, '0') } + listOf("", "")
        clock >= a && clock < b
    }
    if ((from != null && today < from) || (to != null && today > to) || e.banDays.any { dayIndex(at(it, "00:00")) == today } ||
        (e.availableWeek.isNotBlank() && weekDay !in e.availableWeek) || !inHours
    ) throw ApiError(500, "当前不在可使用时间内")
}

private fun exclusiveBean(c: Call, e: Exclusive): Map<String, Any?> {
    val s = c.store
    val room = s.room(e.roomId)
    val bld = room?.let { s.building(it.buildingId) }
    return mapOf(
        "id" to e.id.toString(), "roomId" to e.roomId.toString(), "battery" to 100,
        "location" to bld?.location?.joinToString(","), "name" to "${bld?.name ?: ""}${room?.floor}F-${room?.number}",
        "typeName" to room?.let { s.roomType(it.typeId)?.name }, "status" to e.status, "accessType" to room?.accessType,
        "availableTime" to e.availableTime,
        "availableStartDate" to e.availableStartDay?.let { fmt(at(it, "00:00"), "yyyy-MM-dd") },
        "availableEndDate" to e.availableEndDay?.let { fmt(at(it, "00:00"), "yyyy-MM-dd") },
        "banDate" to e.banDays.map { fmt(at(it, "00:00"), "yyyy-MM-dd") }, "availableWeek" to e.availableWeek,
    )
}
