// Stand-in for the school's server (not served): the data it keeps in memory, loaded from
// seed.json (times there are day offsets from today plus a clock time, so the seed never goes
// stale), and the shared rules over it: tokens, SMS codes, captchas, uploads, booking status.
package school.server

import com.google.gson.Gson
import java.io.InputStream
import java.io.InputStreamReader
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date

// ---------------------------------------------------------------- seed / stored records

internal class School { var name = ""; var tenantId = "1"; var location = listOf(0.0, 0.0); var radius = 500 }
internal class Settings { var signOpenMinutes = 10; var courseMinutes = 45; var courseCodeMinutes = 15; var codeMinutes = 5 }
internal class ConfigEntry { var name = ""; var configKey = ""; var value = "" }
internal class Named { var id = 0; var name = "" }
internal class Term { var id = 0; var name = ""; var startDay = 0; var endDay = 0 }
internal class Version { var version = "1.0.0"; var link = ""; var notes = "" }

internal class User {
    var id = 0; var name = ""; var mobile = ""; var password = ""
    var identity = "1" // "1" student, "2" teacher
    var avatar = ""; var gradeId = 0; var majorIds = listOf<Int>(); var number = ""; var musical = ""
    var graduate = false; var anonymous = false
    var faceOpen = false // the school's switch that opens face photos to this user
    var face: String? = null; var regId: String? = null; var appVersion: String? = null
    val isStudent get() = identity == "1"
}

internal class Building { var id = 0; var name = ""; var location = listOf(0.0, 0.0) }

internal class Room {
    var id = 0; var buildingId = 0; var typeId = 0; var floor = ""; var number = ""
    var accessType = listOf(1) // 1 scan the door's QR code, 2 smart-lock key
    var qrCode = ""; var hardwareId = ""; var enabled = true
    var bluetoothName = ""; var bluetoothMac = ""; var bluetoothPassword = ""; var supplierCode = ""
}

internal class Exclusive {
    var id = 0; var roomId = 0; var userId = 0; var status = "1"
    var availableTime = listOf<String>(); var availableStartDay: Int? = null; var availableEndDay: Int? = null
    var banDays = listOf<Int>(); var availableWeek = ""
}

internal class SeedBooking {
    var userId = 0; var roomId = 0; var day = 0; var start = "10:00"; var duration = 60
    var signAfter: Int? = null; var endAfter: Int? = null; var cancelled = false
}

internal class SeedCourse {
    var teacherId = 0; var majorId = 0; var day = 0; var start = "10:00"
    var students = listOf<Int>(); var summary = ""; var picture = ""
}

internal class Notice {
    var id = 0; var title = ""; var desc = ""; var content = ""; var day = 0; var time = "09:00"
    var userId = 0 // messages only: 0 = everyone
    @Transient var createTime = 0L
    @Transient var readBy = HashSet<Int>()
}

internal class Banner { var id = 0; var name = ""; var picture = ""; var redirect = ""; var type = "1" }

internal class Seed {
    var school = School(); var settings = Settings(); var config = listOf<ConfigEntry>()
    var grades = listOf<Named>(); var terms = listOf<Term>(); var majors = listOf<Named>()
    var users = listOf<User>(); var buildings = listOf<Building>(); var roomTypes = listOf<Named>()
    var rooms = listOf<Room>(); var exclusive = listOf<Exclusive>()
    var bookings = listOf<SeedBooking>(); var courses = listOf<SeedCourse>()
    var notices = listOf<Notice>(); var messages = listOf<Notice>(); var banners = listOf<Banner>()
    var version = Version()
}

// ---------------------------------------------------------------- runtime records

internal class Booking(val id: Int, val userId: Int, var roomId: Int, var start: Long, var duration: Int, val createdAt: Long) {
    var signTime = 0L; var endedAt = 0L; var cancelTime = 0L
    val end get() = start + duration * MINUTE
}

internal class Course(val id: Int, val teacherId: Int, val majorId: Int, val createdAt: Long, val qrCode: String) {
    var startTime = 0L // set by the first student's scan
    var finishedAt = 0L
    val attendees = LinkedHashMap<Int, Long>() // student id -> scan time
    var summary = ""; var picture = ""
}

internal class StoredFile(val bytes: ByteArray, val contentType: String)
internal class Captcha(val id: String, val answer: String, val expires: Long)
internal class SmsCode(val code: String, val scene: Int, val expires: Long)
internal class DoorOp(val hardwareId: String, val bookingId: Int) { var polls = 0 }
internal class OpenRecord(val id: Int, val roomId: Int, val userId: Int, val openTime: Long, val openType: Int)

internal const val MINUTE = 60_000L
private val zone: ZoneId get() = ZoneId.systemDefault()

internal fun at(dayOffset: Int, clock: String): Long =
    LocalDate.now().plusDays(dayOffset.toLong()).atTime(LocalTime.parse(clock)).atZone(zone).toInstant().toEpochMilli()

internal fun dayStart(ms: Long): Long =
    java.time.Instant.ofEpochMilli(ms).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli()

internal fun dayIndex(ms: Long): Long = java.time.Instant.ofEpochMilli(ms).atZone(zone).toLocalDate().toEpochDay()

internal fun fmt(ms: Long, pattern: String): String = SimpleDateFormat(pattern).format(Date(ms))

internal fun parseDateTime(text: String): Long? =
    listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd").firstNotNullOfOrNull { p ->
        try { SimpleDateFormat(p).apply { isLenient = false }.parse(text)?.time } catch (e: Exception) { null }
    }

internal fun weekday(ms: Long): String =
    arrayOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")[
        java.time.Instant.ofEpochMilli(ms).atZone(zone).dayOfWeek.value - 1]

// ---------------------------------------------------------------- the store

internal class Store(val seed: Seed) {
    val random = SecureRandom()
    val users = seed.users.toMutableList()
    val bookings = ArrayList<Booking>()
    val courses = ArrayList<Course>()
    val tokens = HashMap<String, Int>()
    val captchas = HashMap<String, Captcha>()
    val smsCodes = HashMap<String, SmsCode>()
    val lastSms = HashMap<String, String>()
    val files = HashMap<String, StoredFile>()
    val feedbacks = ArrayList<Map<String, Any?>>()
    val openRecords = ArrayList<OpenRecord>()
    val doorOps = HashMap<String, DoorOp>()
    private var nextId = 1000
    val termRanges: Map<Int, LongRange> = seed.terms.associate { it.id to (at(it.startDay, "00:00") until at(it.endDay + 1, "00:00")) }

    fun newId() = ++nextId

    init {
        val now = System.currentTimeMillis()
        for (s in seed.bookings) {
            val b = Booking(newId(), s.userId, s.roomId, at(s.day, s.start), s.duration, at(s.day, s.start) - 86_400_000L)
            // Sign-in and end times are kept only when they already lie in the past.
            s.signAfter?.let { b.signTime = (b.start + it * MINUTE).takeIf { t -> t <= now } ?: 0L }
            s.endAfter?.let { if (b.signTime > 0) b.endedAt = (b.start + it * MINUTE).takeIf { t -> t <= now } ?: 0L }
            if (s.cancelled) b.cancelTime = minOf(b.start - 3_600_000L, now)
            bookings += b
        }
        for (s in seed.courses) {
            val c = Course(newId(), s.teacherId, s.majorId, at(s.day, s.start), randomCode(16))
            c.startTime = at(s.day, s.start)
            s.students.forEachIndexed { i, id -> c.attendees[id] = c.startTime + i * 30_000L }
            c.summary = s.summary; c.picture = s.picture
            if (s.summary.isNotEmpty()) c.finishedAt = c.startTime + seed.settings.courseMinutes * MINUTE
            courses += c
        }
        for (n in seed.notices + seed.messages) n.createTime = at(n.day, n.time)
        // Pictures the seed names under files/ are drawn here, so every seeded URL answers.
        val pictures = users.map { it.avatar } + seed.banners.map { it.picture } + seed.courses.map { it.picture }
        for (p in pictures) if (p.startsWith("files/") && p.removePrefix("files/") !in files) {
            val wide = seed.banners.any { it.picture == p }
            files[p.removePrefix("files/")] = StoredFile(Images.placeholder(p, if (wide) 750 else 200, if (wide) 300 else 200), "image/png")
        }
        // The version's link names a release page it keeps as a file.
        val v = seed.version
        if (v.link.startsWith("files/")) files[v.link.removePrefix("files/")] = StoredFile(
            "<html><body><h3>${v.version}</h3><p>${v.notes}</p></body></html>".toByteArray(), "text/html; charset=utf-8")
    }

    // ---- lookups and config

    fun user(id: Int) = users.firstOrNull { it.id == id }
    fun room(id: Int) = seed.rooms.firstOrNull { it.id == id }
    fun building(id: Int) = seed.buildings.firstOrNull { it.id == id }
    fun roomType(id: Int) = seed.roomTypes.firstOrNull { it.id == id }
    fun major(id: Int) = seed.majors.firstOrNull { it.id == id }
    fun grade(id: Int) = seed.grades.firstOrNull { it.id == id }
    fun config(key: String): String? = seed.config.firstOrNull { it.configKey == key }?.value?.takeIf { it.isNotBlank() }
    fun configInt(key: String, default: Int): Int = config(key)?.toIntOrNull() ?: default

    /** The term holding [ms], else the latest one that started before it. */
    fun termAt(ms: Long): Term? = seed.terms.firstOrNull { ms in termRanges.getValue(it.id) }
        ?: seed.terms.filter { termRanges.getValue(it.id).first <= ms }.maxByOrNull { it.startDay }

    // ---- sessions, codes and files

    fun randomCode(length: Int, alphabet: String = "abcdefghijkmnpqrstuvwxyz23456789") =
        (1..length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")

    fun login(user: User): Map<String, Any?> {
        val token = randomCode(32)
        tokens[token] = user.id
        println("school server: ${user.mobile} logged in")
        return mapOf(
            "userId" to user.id.toString(), "accessToken" to token, "refreshToken" to randomCode(32),
            "tenantId" to seed.school.tenantId, "expiresTime" to System.currentTimeMillis() + 30L * 86_400_000L,
        )
    }

    fun newCaptcha(): Pair<Captcha, ByteArray> {
        val now = System.currentTimeMillis()
        captchas.values.removeIf { it.expires < now }
        val c = Captcha(randomCode(24), randomCode(4, "0123456789"), now + seed.settings.codeMinutes * MINUTE)
        captchas[c.id] = c
        println("school server: captcha ${c.id} = ${c.answer}")
        return c to Images.captcha(c.answer, random)
    }

    /** Each captcha answers one check, right or wrong. */
    fun checkCaptcha(id: String?, value: String?) {
        val c = id?.let { captchas.remove(it) } ?: throw ApiError(500, "图形验证码已失效，请刷新")
        if (c.expires < System.currentTimeMillis()) throw ApiError(500, "图形验证码已失效，请刷新")
        if (!c.answer.equals(value?.trim(), ignoreCase = true)) throw ApiError(500, "图形验证码错误")
    }

    fun sendSms(mobile: String, scene: Int): String {
        val code = randomCode(6, "0123456789")
        smsCodes[mobile] = SmsCode(code, scene, System.currentTimeMillis() + seed.settings.codeMinutes * MINUTE)
        lastSms[mobile] = code
        println("school server: SMS code for $mobile (scene $scene) is $code")
        return code
    }

    /** Checks the code sent to [mobile]; [consume] makes it single-use. */
    fun checkSms(mobile: String, code: String?, consume: Boolean) {
        val sent = smsCodes[mobile]
        if (sent == null || sent.expires < System.currentTimeMillis()) throw ApiError(500, "验证码已失效，请重新获取")
        if (sent.code != code?.trim()) throw ApiError(500, "验证码错误")
        if (consume) smsCodes.remove(mobile)
    }

    /** Keeps an upload and returns its relative address ("files/<name>"). */
    fun saveUpload(u: Upload, owner: Int): String {
        val ext = u.fileName.substringAfterLast('.', "").lowercase().takeIf { it.length in 1..5 }
            ?: when { u.contentType.contains("png") -> "png"; u.contentType.contains("jpeg") || u.contentType.contains("jpg") -> "jpg"; else -> "bin" }
        val name = "u$owner-${randomCode(12)}.$ext"
        val type = when (ext) {
            "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "webp" -> "image/webp"
            else -> u.contentType.takeIf { it != "application/octet-stream" } ?: "application/octet-stream"
        }
        files[name] = StoredFile(u.bytes, type)
        return "files/$name"
    }

    // ---- bookings

    fun brokenMinutes(b: Booking) = configInt("yxt.order.broken-time", b.duration).coerceIn(1, b.duration)

    /** 1 booked (sign-in not open yet), 2 sign-in open, 3 in progress, 4 finished, 5 cancelled, 6 missed. */
    fun status(b: Booking, now: Long): String = when {
        b.cancelTime > 0 -> "5"
        b.signTime > 0 -> if (b.endedAt > 0 || now >= b.end) "4" else "3"
        now >= b.start + brokenMinutes(b) * MINUTE -> "6"
        now >= b.start - seed.settings.signOpenMinutes * MINUTE -> "2"
        else -> "1"
    }

    /** When the room is free again: ended early, missed, or at the booked end; cancelled holds nothing. */
    fun heldUntil(b: Booking, now: Long): Long = when {
        b.cancelTime > 0 -> b.start
        b.endedAt > 0 -> b.endedAt
        status(b, now) == "6" -> b.start + brokenMinutes(b) * MINUTE
        else -> b.end
    }

    fun overlaps(b: Booking, start: Long, end: Long, now: Long) = b.start < end && heldUntil(b, now) > start

    fun roomFree(roomId: Int, start: Long, duration: Int, now: Long, except: Int = 0) =
        bookings.none { it.roomId == roomId && it.id != except && overlaps(it, start, start + duration * MINUTE, now) }

    /** Minutes actually practised: from sign-in to the end (or the early end, or now). */
    fun practised(b: Booking, now: Long): Long {
        if (b.signTime <= 0 || b.cancelTime > 0) return 0
        val until = minOf(if (b.endedAt > 0) b.endedAt else b.end, now)
        return ((until - b.signTime) / MINUTE).coerceIn(0, b.duration.toLong())
    }

    fun cancelsLeftToday(userId: Int, now: Long): Int {
        val today = dayIndex(now)
        val used = bookings.count { it.userId == userId && it.cancelTime > 0 && dayIndex(it.cancelTime) == today }
        return (configInt("yxt.order.max-cancel", 3) - used).coerceAtLeast(0)
    }

    // ---- courses

    fun courseEnd(c: Course) = if (c.finishedAt > 0) c.finishedAt else c.startTime + seed.settings.courseMinutes * MINUTE
    fun courseDone(c: Course, now: Long) = c.startTime > 0 && (c.finishedAt > 0 || now >= courseEnd(c))

    companion object {
        val gson: Gson = Gson()

        fun load(input: InputStream): Store = input.use {
            Store(gson.fromJson(InputStreamReader(it, Charsets.UTF_8), Seed::class.java) ?: error("empty seed"))
        }
    }
}
