// Stand-in for the school's server (not served): practice-room booking — room types, the config
// list, availability checks and recommendations, creating, moving, cancelling and ending
// bookings, room status for a slot, sign-in by QR scan or smart-lock key, lists by status,
// statistics and the practice ranking, all computed from the stored bookings.
package school.server

import java.util.Locale

internal fun Routes.bookingRoutes() {
    open("app/config/list") { c -> c.store.seed.config }

    on("room/getRoomTypeList") { c ->
        val s = c.store
        s.seed.roomTypes.map { t ->
            val buildings = s.seed.rooms.filter { it.enabled && it.typeId == t.id }.map { it.buildingId }.distinct()
            mapOf("id" to t.id, "name" to t.name, "buildings" to buildings.mapNotNull { s.building(it) }.map { mapOf("id" to it.id, "name" to it.name) })
        }
    }

    // Which room types still have a free room for the slot, with the buildings they are in; false when none.
    on("app/subscribe/checkSubscribe", "app/subscribe/fast") { c ->
        val (start, duration) = c.slot()
        c.store.checkSlot(start, duration, c.now)
        val free = c.store.freeRooms(0, 0, start, duration, c.now)
        val s = c.store
        if (free.isEmpty()) false
        else free.groupBy { it.typeId }.toSortedMap().map { (typeId, rooms) ->
            mapOf("id" to typeId, "name" to (s.roomType(typeId)?.name ?: ""),
                "buildings" to rooms.map { it.buildingId }.distinct().sorted().mapNotNull { s.building(it) }.map { mapOf("id" to it.id, "name" to it.name) })
        }
    }

    // One free room of the type: that room. Several: true (the user picks). None: a later free
    // slot the same day as a room, else false.
    on("app/subscribe/checkSubscribe/deep") { c ->
        val (start, duration) = c.slot()
        val typeId = c.req.int("roomTypeId")
        c.store.checkSlot(start, duration, c.now)
        val free = c.store.freeRooms(typeId, 0, start, duration, c.now)
        when {
            free.size == 1 -> c.store.roomBean(free[0], start, duration)
            free.size > 1 -> true
            else -> c.store.recommend(typeId, 0, start, duration, c.now) ?: false
        }
    }

    on("app/subscribe/fast/deep") { c ->
        val (start, duration) = c.slot()
        val typeId = c.req.optInt("roomTypeId") ?: 0
        val buildingId = c.req.optInt("buildingId") ?: 0
        c.store.checkSlot(start, duration, c.now)
        c.store.freeRooms(typeId, buildingId, start, duration, c.now).firstOrNull()?.let { c.store.roomBean(it, start, duration) }
            ?: c.store.recommend(typeId, buildingId, start, duration, c.now)
            ?: c.store.recommend(typeId, 0, start, duration, c.now) ?: false
    }

    // Every room of the type (all types when roomTypeId is 0) with status for the slot:
    // "1" free, "3" taken, "4" out of service; canSubscribed = free.
    on("app/subscribe/getRoomStatus") { c ->
        val s = c.store
        val (start, duration) = c.slot()
        val typeId = c.req.optInt("roomTypeId") ?: 0
        s.seed.roomTypes.filter { typeId == 0 || it.id == typeId }.map { t ->
            val rooms = s.seed.rooms.filter { it.typeId == t.id }.sortedWith(compareBy({ it.buildingId }, { it.floor }, { it.number }))
            mapOf("typeId" to t.id, "typeName" to t.name, "roomList" to rooms.map { r ->
                val free = r.enabled && s.roomFree(r.id, start, duration, c.now)
                mapOf("id" to r.id.toString(), "buildingId" to r.buildingId.toString(), "buildingName" to s.building(r.buildingId)?.name,
                    "schoolId" to s.seed.school.tenantId, "schoolName" to s.seed.school.name, "typeId" to t.id.toString(),
                    "typeName" to t.name, "floor" to r.floor, "number" to r.number, "accessType" to r.accessType,
                    "status" to if (!r.enabled) "4" else if (free) "1" else "3", "canSubscribed" to free)
            })
        }
    }

    on("app/subscribe/create", "app/subscribe/getSubcribe") { c ->
        val s = c.store
        val (start, duration) = c.slot()
        val room = s.room(c.req.int("roomId"))?.takeIf { it.enabled } ?: throw ApiError(500, "琴房不存在或已停用")
        s.checkSlot(start, duration, c.now)
        s.checkBooker(c.user, start, duration, c.now, except = 0)
        if (!s.roomFree(room.id, start, duration, c.now)) {
            Reply(mapOf("id" to null, "flag" to false), "该琴房该时段已被预约")
        } else {
            val b = Booking(s.newId(), c.user.id, room.id, start, duration, c.now)
            s.bookings += b
            mapOf("id" to b.id.toString(), "flag" to true)
        }
    }

    // Moves a booking that has not started to another slot in the same room; isUpdate=false only checks.
    on("app/subscribe/subscribeToAhead") { c ->
        val s = c.store
        val b = c.ownBooking()
        if (s.status(b, c.now) !in setOf("1", "2") || b.signTime > 0) throw ApiError(500, "该预约当前不能调整")
        val start = c.req.optTime("startTime") ?: b.start
        val duration = c.req.optInt("duration") ?: b.duration
        s.checkSlot(start, duration, c.now)
        s.checkBooker(c.user, start, duration, c.now, except = b.id)
        when {
            !s.roomFree(b.roomId, start, duration, c.now, except = b.id) -> Reply(false, "该琴房该时段已被预约")
            c.req.optBool("isUpdate") != true -> true
            else -> { b.start = start; b.duration = duration; true }
        }
    }

    on("app/subscribe/order/get") { c -> c.store.detail(c.ownBooking(), c.now) }

    on("app/subscribe/order/cancel") { c ->
        val s = c.store
        val b = c.ownBooking()
        if (s.status(b, c.now) !in setOf("1", "2")) throw ApiError(500, "该预约当前不能取消")
        if (s.cancelsLeftToday(c.user.id, c.now) <= 0) Reply(false, "今日取消次数已用完")
        else { b.cancelTime = c.now; true }
    }

    on("app/subscribe/order/end") { c ->
        val b = c.ownBooking()
        if (c.store.status(b, c.now) != "3") throw ApiError(500, "该预约不在进行中")
        b.endedAt = c.now
        true
    }

    // scanData "<booking id>|<the room door's QR content>" (or the QR content alone).
    on("app/subscribe/scanToSign", "piano/scan") { c ->
        val s = c.store
        val data = c.req.str("scanData", "code")
        val code = data.substringAfter('|')
        val b = if ('|' in data) c.ownBooking(data.substringBefore('|'))
        else s.bookings.firstOrNull { it.userId == c.user.id && s.status(it, c.now) == "2" && s.room(it.roomId)?.qrCode == code }
            ?: return@on Reply(false, "没有可签到的预约")
        val room = s.room(b.roomId)!!
        when {
            s.status(b, c.now) != "2" -> Reply(false, "当前不在签到时间内")
            1 !in room.accessType -> Reply(false, "该琴房不支持扫码签到")
            room.qrCode != code -> Reply(false, "二维码与预约的琴房不符")
            else -> { b.signTime = c.now; true }
        }
    }

    // Key sign-in: signs the booking in (or, in progress, just opens the door) and starts a lock operation.
    on("app/subscribe/openDoor") { c ->
        val s = c.store
        val b = c.ownBooking()
        val room = s.room(b.roomId)!!
        if (2 !in room.accessType) return@on mapOf("hardwareId" to "", "operation" to null, "isCallDevice" to false)
        when (s.status(b, c.now)) {
            "2" -> b.signTime = c.now
            "3" -> {}
            else -> throw ApiError(500, "当前不在签到时间内")
        }
        val opId = s.randomCode(16)
        s.doorOps[opId] = DoorOp(room.hardwareId, b.id)
        mapOf("hardwareId" to room.hardwareId, "operation" to mapOf("operationId" to opId, "success" to true), "isCallDevice" to true)
    }

    // The lock answers "processing" to the first poll and "success" from the second on.
    on("app/subscribe/openDoor/result") { c ->
        val op = c.store.doorOps[c.req.str("operationId")]?.takeIf { it.hardwareId == c.req.str("hardwareId") }
            ?: throw ApiError(500, "开门操作不存在")
        op.polls++
        mapOf("operationStatus" to if (op.polls >= 2) "success" else "processing")
    }

    on("app/subscribe/bluetooth/openDoor") { c ->
        val s = c.store
        val b = c.ownBooking()
        when (s.status(b, c.now)) {
            "2" -> b.signTime = c.now
            "3" -> {}
            else -> throw ApiError(500, "当前不在签到时间内")
        }
        bluetooth(s.room(b.roomId)!!)
    }

    // status "10" (or none) = all; otherwise one status or a comma list.
    on("app/subscribe/getSubListByStatus") { c ->
        val s = c.store
        val wanted = c.req.opt("status")?.split(',')?.map { it.trim() }?.filter { it != "10" }.orEmpty()
        val mine = s.bookings.filter { it.userId == c.user.id }
        val items = mine.filter { wanted.isEmpty() || s.status(it, c.now) in wanted }.sortedByDescending { it.start }
        val page = c.page(items).map { s.record(it, c.now) }
        mapOf("completionHour" to hours(mine.sumOf { s.practised(it, c.now) }), "list" to page, "recordList" to page, "total" to items.size)
    }

    on("app/subscribe/order/unfinished") { c ->
        val s = c.store
        c.page(s.bookings.filter { it.userId == c.user.id && s.status(it, c.now) in setOf("1", "2", "3") }.sortedBy { it.start })
            .map { s.record(it, c.now) }
    }

    on("app/subscribe/order/today") { c ->
        val s = c.store
        val today = dayIndex(c.now)
        s.bookings.filter { it.userId == c.user.id && dayIndex(it.start) == today && it.cancelTime == 0L }.sortedBy { it.start }
            .map { s.record(it, c.now) }
    }

    // A student's own counts in the term; for a teacher, those of the grade's students (grade 0 = all).
    on("app/subscribe/getRankInfoByGrade") { c ->
        val s = c.store
        val range = s.termRanges[c.req.optInt("term", "termId") ?: 0]
        val grade = c.req.optInt("grade", "gradeId") ?: 0
        val who = if (c.user.isStudent) setOf(c.user.id)
        else s.users.filter { it.isStudent && (grade == 0 || it.gradeId == grade) }.map { it.id }.toSet()
        val list = s.bookings.filter { it.userId in who && (range == null || it.start in range) }
        mapOf("totalDuration" to list.sumOf { s.practised(it, c.now) },
            "missSubCount" to list.count { s.status(it, c.now) == "6" }.toString(),
            "cancelSubCount" to list.count { s.status(it, c.now) == "5" }.toString())
    }

    // Students ranked by minutes practised in the term: all=1 everyone, all=0 the grade only.
    on("app/subscribe/getSubRanking") { c ->
        val s = c.store
        val range = s.termRanges[c.req.optInt("term", "termId") ?: 0]
        val grade = c.req.optInt("grade", "gradeId") ?: 0
        val everyone = (c.req.optInt("all", "rankType") ?: 1) == 1
        fun minutes(u: User) = s.bookings.filter { it.userId == u.id && (range == null || it.start in range) }.sumOf { s.practised(it, c.now) }
        val ranked = s.users.filter { it.isStudent && (everyone || it.gradeId == grade) }
            .map { it to minutes(it) }.sortedWith(compareByDescending<Pair<User, Long>> { it.second }.thenBy { it.first.id })
        val mine = minutes(c.user)
        val place = ranked.indexOfFirst { it.first.id == c.user.id }
        val rank = if (place < 0) "-" else (ranked.indexOfFirst { it.second == ranked[place].second } + 1).toString()
        val days = s.bookings.filter { it.userId == c.user.id && (range == null || it.start in range) && s.practised(it, c.now) > 0 }
            .map { dayIndex(it.start) }.distinct().size
        mapOf(
            "memberRank" to mapOf("name" to c.user.name, "avatar" to c.url(c.user.avatar), "totalDuration" to mine,
                "averageDuration" to (if (days == 0) 0 else mine / days).toString(), "score" to rank),
            "memberRankList" to mapOf("total" to ranked.size, "list" to c.page(ranked).map { (u, m) ->
                mapOf("id" to u.id, "name" to u.name, "avatar" to c.url(u.avatar), "totalDuration" to m)
            }),
        )
    }

    // The room tree by building, with each room's state now: 1 free, 2 in use, 3 out of service.
    on("piano/position") { c ->
        val s = c.store
        s.seed.buildings.map { bld ->
            mapOf("buildingId" to bld.id.toString(), "buildingName" to bld.name, "childNodeData" to
                s.seed.rooms.filter { it.buildingId == bld.id }.map { r ->
                    val state = if (!r.enabled) 3 else if (s.roomFree(r.id, c.now, 1, c.now)) 1 else 2
                    mapOf("id" to r.id.toString(), "name" to "${r.floor}F-${r.number}", "status" to state,
                        "roomType" to "${s.roomType(r.typeId)?.name ?: ""}房")
                })
        }
    }
}

// ---------------------------------------------------------------- helpers

private fun Call.slot(): Pair<Long, Int> =
    (req.optTime("startTime") ?: throw ApiError(400, "请选择开始时间")) to req.int("duration")

/** The caller's booking named by [id] (default: parameter id / subscribeId). */
internal fun Call.ownBooking(id: String? = null): Booking {
    val key = (id ?: req.str("id", "subscribeId")).trim().toIntOrNull() ?: throw ApiError(400, "预约编号错误")
    return store.bookings.firstOrNull { it.id == key && it.userId == user.id } ?: throw ApiError(500, "预约不存在")
}

internal fun bluetooth(room: Room) = mapOf("blueToothName" to room.bluetoothName, "blueToothMac" to room.bluetoothMac,
    "blueToothPassword" to room.bluetoothPassword, "supplierCode" to room.supplierCode)

private fun hours(minutes: Long): String = String.format(Locale.ROOT, "%.1f", minutes / 60.0).removeSuffix(".0")

/** The opening hours (config yxt.room.work-part, "HH:mm-HH:mm") on the day of [ms]. */
private fun Store.openHours(ms: Long): LongRange {
    val m = Regex("""(\d{1,2}):(\d{2})\D+(\d{1,2}):(\d{2})""").find(config("yxt.room.work-part") ?: "")
    val day = dayStart(ms)
    if (m == null) return day until day + 86_400_000L
    val (h1, m1, h2, m2) = m.destructured
    return day + (h1.toInt() * 60 + m1.toInt()) * MINUTE..day + (h2.toInt() * 60 + m2.toInt()) * MINUTE
}

/** The slot rules from the config list: duration bounds, not past, days ahead, opening hours. */
private fun Store.checkSlot(start: Long, duration: Int, now: Long) {
    val min = configInt("yxt.order.min-keep", 1)
    val max = configInt("yxt.order.max-keep", 24 * 60)
    if (duration < min || duration > max) throw ApiError(500, "预约时长需在${min}~${max}分钟之间")
    if (start < now - MINUTE) throw ApiError(500, "预约开始时间已过")
    val ahead = configInt("yxt.room.prep-days", 0)
    if (ahead > 0 && dayIndex(start) - dayIndex(now) > ahead) throw ApiError(500, "最多可提前${ahead}天预约")
    val open = openHours(start)
    if (start < open.first || start + duration * MINUTE > open.last) {
        throw ApiError(500, "请在开放时间 ${fmt(open.first, "HH:mm")}~${fmt(open.last, "HH:mm")} 内预约")
    }
}

/** The booker's own rules: graduates may not book, no two bookings at once, yxt.order.max-create a day. */
private fun Store.checkBooker(u: User, start: Long, duration: Int, now: Long, except: Int) {
    if (u.graduate) throw ApiError(500, "已毕业学生不能预约琴房")
    val mine = bookings.filter { it.userId == u.id && it.id != except && it.cancelTime == 0L }
    if (mine.any { overlaps(it, start, start + duration * MINUTE, now) }) throw ApiError(500, "该时段您已有预约")
    val perDay = configInt("yxt.order.max-create", 0)
    if (perDay > 0 && mine.count { dayIndex(it.start) == dayIndex(start) } >= perDay) throw ApiError(500, "每天最多预约${perDay}次")
}

private fun Store.freeRooms(typeId: Int, buildingId: Int, start: Long, duration: Int, now: Long) =
    seed.rooms.filter {
        it.enabled && (typeId == 0 || it.typeId == typeId) && (buildingId == 0 || it.buildingId == buildingId) &&
            roomFree(it.id, start, duration, now)
    }

/** The first later start (10-minute steps, same day, within opening hours) with a free room. */
private fun Store.recommend(typeId: Int, buildingId: Int, start: Long, duration: Int, now: Long): Map<String, Any?>? {
    val close = openHours(start).last
    var t = start + 10 * MINUTE
    while (t + duration * MINUTE <= close) {
        freeRooms(typeId, buildingId, t, duration, now).firstOrNull()?.let { return roomBean(it, t, duration) }
        t += 10 * MINUTE
    }
    return null
}

private fun Store.roomBean(r: Room, start: Long, duration: Int) = mapOf(
    "roomId" to r.id, "building" to building(r.buildingId)?.name, "buildingId" to r.buildingId, "floor" to r.floor,
    "number" to r.number, "roomType" to roomType(r.typeId)?.name, "roomTypeId" to r.typeId, "startTime" to start, "duration" to duration,
)

/** One booking as a list item (SubscribeRecordApi's ListBean). */
private fun Store.record(b: Booking, now: Long): Map<String, Any?> {
    val room = room(b.roomId)
    val bld = room?.let { building(it.buildingId) }
    val u = user(b.userId)
    return mapOf(
        "id" to b.id.toString(), "name" to u?.name, "names" to listOfNotNull(u?.name), "status" to status(b, now),
        "roomId" to b.roomId, "buildingName" to bld?.name, "roomTypeName" to room?.let { roomType(it.typeId)?.name },
        "floor" to room?.floor, "number" to room?.number, "location" to bld?.location, "accessType" to room?.accessType,
        "startTime" to b.start, "endTime" to b.end, "keepTime" to b.duration.toString(), "date" to fmt(b.start, "yyyy-MM-dd"),
        "signTime" to b.signTime, "majorName" to "", "summary" to "",
    )
}

/** One booking in full (SubscribeDetailApi's Bean); remainDuration is in milliseconds. */
private fun Store.detail(b: Booking, now: Long): Map<String, Any?> {
    val mine = bookings.filter { it.userId == b.userId }
    val st = status(b, now)
    return record(b, now) + mapOf(
        "keepTime" to b.duration, "roomTypeId" to room(b.roomId)?.typeId,
        "actualTime" to practised(b, now), "remainDuration" to if (st == "3") b.end - now else 0L,
        "totalDuration" to mine.sumOf { practised(it, now) }, "missCount" to mine.count { status(it, now) == "6" }.toString(),
        "cancelTime" to b.cancelTime, "remainCancelCount" to cancelsLeftToday(b.userId, now), "createTime" to b.createdAt,
    )
}
