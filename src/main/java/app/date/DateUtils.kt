/*
 * Converts between time strings, millisecond or second timestamps, Date and Calendar values,
 * renders spans as Chinese unit text or clock strings, and derives calendar facts such as zodiac
 * animal, constellation, weekday and day or month counts. Every callable member lives in the
 * companion object, because constructing the outer class throws. Parsing goes through parseMillis
 * or parseDate, which swallow ParseException and yield -1 or null. The difference helpers subtract
 * the second argument from the first and hand the result to formatDuration for text or toUnits for
 * a count. Per-thread parsing uses threadFormatter, while the offset helpers are synchronized
 * because they share sharedCalendar.
 */
package app.date

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern

/**
 * 日期时间工具类
 */
class DateUtils {

    /**
     * Any attempt to construct DateUtils fails here, so callers reach the helpers only through the
     * companion object.
     */
    init {
        throw UnsupportedOperationException("u can't instantiate me...")
    }

    /**
     * 各种单位
     */
    object TimeConstants {
        /**
         * SOURCE retention discards this annotation at compile time, so it cannot be seen through
         * reflection at run time.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class SourceOnly()

        /**
         * All units are Int milliseconds; DAY is 86,400,000, which still fits in an Int.
         */
        const val MILLISECOND = 1
        const val SECOND = 1000
        const val MINUTE = 60 * SECOND
        const val HOUR = 60 * MINUTE
        const val DAY = 24 * HOUR
    }

    companion object {

        /**
         * 将时间字符串转为毫秒时间戳
         *
         * @param time       时间字符串
         * @param timeFormat 时间格式
         * @return 毫秒时间戳，解析失败时返回 -1
         */
        fun parseMillis(time: String?, timeFormat: DateFormat): Long {
            // A ParseException is printed and turned into the -1 sentinel. The caller cannot tell
            // that value apart from a real timestamp 1 ms before the epoch.
            try {
                return timeFormat.parse(time).time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return -1
        }

        /**
         * 将毫秒时间戳转为指定时间格式
         *
         * @param millis 毫秒时间戳
         * @param pattern    指定时间格式
         * @return 指定格式的时间字符串
         */
        @JvmOverloads
        fun formatMillisWithPattern(millis: Long, pattern: String? = DATETIME_PATTERN): String {
            // A new formatter is built on every call in the default locale, so concurrent callers
            // never share formatter state.
            val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            val res = simpleDateFormat.format(Date(millis))
            return if (res == "") "" else res
        }

        /**
         * 将秒时间戳转为指定时间格式
         *
         * @param seconds 秒时间戳
         * @param pattern    指定时间格式
         * @return 指定格式的时间字符串
         */
        fun formatSecondsWith(seconds: Long, pattern: String?): String {
            // Seconds are Long, so multiplying by the Int SECOND is done in Long arithmetic.
            return formatMillisWithPattern(seconds * TimeConstants.SECOND, pattern)
        }

        /**
         * 将秒时间戳转为默认时间格式
         *
         * @param seconds 秒时间戳
         * @return 默认时间格式
         */
        fun formatSecondsDefault(seconds: Long): String {
            return formatMillisWithPattern(seconds * TimeConstants.SECOND, DATETIME_PATTERN)
        }

        /**
         * 将秒时间戳转为持续时间形式
         *
         * @param seconds   秒时间戳
         * @param precision 持续时间精度
         */
        fun formatSecondsDuration(seconds: Long, precision: Int): String? {
            return formatDuration(seconds * TimeConstants.SECOND, precision)
        }

        /**
         * 时间差(毫秒)
         *
         * @param startTime 开始时间(毫秒)
         * @param endTime   结束时间(毫秒)
         * @param precision 持续时间精度
         */
        fun formatMillisDifference(startTime: Long, endTime: Long, precision: Int): String? {
            // The result is start minus end, so an end later than the start gives a negative span
            // that formatDuration prefixes with "-".
            return formatDuration(startTime - endTime, precision)
        }

        /**
         * 计算时间差获取经历时间
         *
         * @param startTimeStr 开始时间
         * @param endTimeStr   结束时间
         * @param precision    持续时间精度
         */
        fun formatTimeDifference(startTimeStr: String?, endTimeStr: String?, precision: Int): String? {
            // Both strings are parsed with this thread's TIME_PATTERN formatter. A failed parse
            // contributes -1 to the subtraction.
            val startTime = parseMillis(startTimeStr, threadFormatter)
            val endTime = parseMillis(endTimeStr, threadFormatter)
            return formatDuration(startTime - endTime, precision)
        }

        /**
         * 计算时间差获取经历时间
         *
         * @param startTimeStr 开始时间
         * @param endTimeStr   结束时间
         * @param format       日期格式
         * @param precision    持续时间精度
         */
        fun formatTimeDifferenceWithFormat(startTimeStr: String?, endTimeStr: String?, format: DateFormat, precision: Int): String? {
            val startTime = parseMillis(startTimeStr, format)
            val endTime = parseMillis(endTimeStr, format)
            return formatDuration(startTime - endTime, precision)
        }

        fun formatDateDifference(startDate: Date, endDate: Date, precision: Int): String? {
            // Works like formatMillisDifference on the Date values' epoch milliseconds.
            return formatDuration(toMillis(startDate) - toMillis(endDate), precision)
        }

        fun diffDatesInUnits(startDate: Date, endDate: Date, precision: Int): Long {
            // Here precision is a divisor such as TimeConstants.MINUTE, not a count of units as in
            // formatDuration.
            return toUnits(toMillis(startDate) - toMillis(endDate), precision)
        }

        fun diffTimeStringsInUnits(time1Str: String?, time2Str: String?, precision: Int): Long {
            return diffTimeStringsWithFormat(time1Str, time2Str, threadFormatter, precision)
        }

        fun diffTimeStringsWithFormat(time1Str: String?, time2Str: String?, format: DateFormat, precision: Int): Long {
            val startTime = parseMillis(time1Str, format)
            val endTime = parseMillis(time2Str, format)
            return toUnits(startTime - endTime, precision)
        }

        fun diffInUnits(startTime: Long, endTime: Long, precision: Int): Long {
            return toUnits(startTime - endTime, precision)
        }

        fun toUnits(duration: Long, precision: Int): Long {
            // Integer division truncates toward zero, for example 150,000 ms / MINUTE gives 2. A
            // precision of 0 throws ArithmeticException.
            return duration / precision
        }

        fun formatDuration(time: Long, precision: Int): String? {
            // The precision picks how many units to show, from hours down to milliseconds. Zero or
            // negative values give null, and values above 4 are clamped to 4.
            if (precision <= 0) return null
            var precision = precision
            // 精度不超过可用单位的数量
            precision = Math.min(precision, 4)
            val units = arrayOf("小时", "分钟", "秒", "毫秒")
            // A zero span names the smallest unit in use, for example precision 2 gives "0分钟".
            if (time == 0L) return "0" + units[precision - 1]
            val sb = StringBuilder()
            var mil = time
            // The sign is emitted once and the magnitude is decomposed, so -90,000 ms at precision
            // 3 gives "-1分钟30秒".
            if (mil < 0) {
                sb.append("-")
                mil = -mil
            }
            val milliseconds = intArrayOf(TimeConstants.HOUR, TimeConstants.MINUTE, TimeConstants.SECOND, TimeConstants.MILLISECOND)
            for (i in 0 until precision) {
                // Units whose value would be zero are skipped. At precision 3, 3,723,500 ms yields
                // 1小时, then 2分钟 from 123,500, then 3秒 from 3,500, and the 500 ms is dropped. A
                // span smaller than every unit in use yields an empty string.
                if (mil >= milliseconds[i]) {
                    val num = mil / milliseconds[i]
                    mil -= num * milliseconds[i]
                    sb.append(num).append(units[i])
                }
            }
            return sb.toString()
        }

        fun toMillis(time: Date): Long {
            return time.time
        }

        /**
         * 将毫秒时间戳转为日历
         *
         * @param millis 毫秒时间戳
         */
        fun toCalendar(millis: Long): Calendar {
            val date = Date(millis)
            val calendar = Calendar.getInstance()
            calendar.time = date
            return calendar
        }

        /**
         * 将日期字符串转为日历
         *
         * @param time   日期字符串
         * @param format 日期格式
         */
        fun toCalendar(time: String, format: String?): Calendar {
            // parseDate may return null for unparseable text; that value is assigned straight to
            // the calendar.
            val date = parseDate(time, format)
            val cal = Calendar.getInstance()
            cal.time = date
            return cal
        }

        fun toDate(mills: Long): Date {
            return Date(mills)
        }

        /**
         * 日期增加
         *
         * @param date      日期
         * @param field     增加的单位
         * @param increment 增加的数量
         */
        fun addToDate(date: Date?, field: Int, increment: Int): Date? {
            // A null date short-circuits to null instead of reading the current time.
            if (date == null) return null
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Calendar.add rolls larger fields over, so adding 1 to the last day of a month moves
            // into the next month.
            calendar.add(field, increment)
            return calendar.time
        }

        fun getZodiacAnimal(year: Int): String {
            // The array starts at 猴, so a year with remainder 0 maps to 猴 and remainder 4 maps to
            // 鼠. The whole Gregorian year is used, with no lunar new-year boundary.
            return ZODIAC_ANIMALS[year % 12]
        }

        /**
         * @param month 日期的月份 1-12 中国是这样
         * @param day   日期的天数
         * @return 星座字符串
         */
        fun getConstellation(month: Int, day: Int): String {

            // CONSTELLATION_DAYS gives the first day of the sign that starts in each month. Before
            // that day, the previous sign applies, at index (month + 10) % 12. For month 1 and day
            // 10, 10 < 20 selects index 11, 魔羯座. For month 3 and day 21, 21 is not below 21, so
            // index 2, 白羊座, applies.
            return CONSTELLATION_NAMES[if (day < CONSTELLATION_DAYS[month - 1]) (month + 10) % 12 else month - 1]
        }

        fun daysBetween(start: Date, end: Date): Long {
            // Truncates whole 24-hour blocks, so 47 hours counts as 1 day and a negative span
            // truncates toward zero.
            return (end.time - start.time) / TimeConstants.DAY
        }

        fun daysBetweenIgnoringTime(start: Date?, end: Date?): Int {
            val startCal = Calendar.getInstance()
            startCal.time = start
            // Clearing the time fields compares the dates alone, so 23:59 and the following 00:01
            // are 1 day apart.
            startCal[Calendar.HOUR_OF_DAY] = 0
            startCal[Calendar.MINUTE] = 0
            startCal[Calendar.SECOND] = 0
            startCal[Calendar.MILLISECOND] = 0
            val endCal = Calendar.getInstance()
            endCal.time = end
            endCal[Calendar.HOUR_OF_DAY] = 0
            endCal[Calendar.MINUTE] = 0
            endCal[Calendar.SECOND] = 0
            endCal[Calendar.MILLISECOND] = 0
            val diffMillis = endCal.timeInMillis - startCal.timeInMillis
            // Rounding absorbs days that are an hour shorter or longer around daylight-saving
            // changes. Plain truncation would turn a 23-hour day into 0.
            return Math.round(diffMillis.toDouble() / TimeConstants.DAY).toInt()
        }

        fun monthsBetween(start: Date?, end: Date?): Int {
            var months = 0
            // A null argument, or a start that is not strictly before the end, returns -1 instead
            // of a count.
            if (start == null || end == null || !start.before(end)) {
                return -1
            }
            val startCal = Calendar.getInstance()
            startCal.time = start
            val endCal = Calendar.getInstance()
            endCal.time = end
            // Counts month boundaries crossed and ignores the days, so any day in month index 0 to
            // any day in month index 1 of the same year gives 1.
            months += (endCal[Calendar.YEAR] - startCal[Calendar.YEAR]) * 12
            months += endCal[Calendar.MONTH] - startCal[Calendar.MONTH]
            return months
        }

        fun fullMonthsBetween(start: Date?, end: Date?): Int {
            var result = 0
            if (start == null || end == null || !start.before(end)) {
                return -1
            }
            val startCal = Calendar.getInstance()
            startCal.time = start
            val endCal = Calendar.getInstance()
            endCal.time = end
            result += (endCal[Calendar.YEAR] - startCal[Calendar.YEAR]) * 12
            result += endCal[Calendar.MONTH] - startCal[Calendar.MONTH]
            // When the end's day of month is at least the start's, one extra month is added. From
            // day 10 of month index 0 to day 15 of month index 2, the count is 2 + 1 = 3.
            return if (startCal[Calendar.DAY_OF_MONTH] <= endCal[Calendar.DAY_OF_MONTH]) result + 1 else result
        }

        /**
         * 时间字符串转为指定格式
         *
         * @param time       时间字符串
         * @param pattern    指定格式
         * @return 指定格式的时间字符串
         */
        fun reformatDate(time: String, pattern: String?): String {
            // The input's pattern is picked by parseDate's default rule. Text that does not parse
            // gives an empty string.
            val date = parseDate(time) ?: return ""
            return SimpleDateFormat(pattern).format(date)
        }

        /**
         * 时间字符串转为相应日期
         *
         * @param time   时间字符串
         * @param format 日期格式
         * @return 相应日期
         */
        @JvmOverloads
        fun parseDate(time: String, format: String? = if (matchesRegex(DATE_REGEX, time)) DATE_PATTERN else DATETIME_PATTERN): Date? {
            val simpleDateFormat = SimpleDateFormat(format)
            try {
                return simpleDateFormat.parse(time)
            } catch (e: ParseException) {
            }
            return null
        }

        /**
         * 获取未来hour个小时的日期
         *
         * @return 指定格式的日期
         */
        @Synchronized
        fun getDateOffsetHours(format: String?, hour: Int): String {
            // A fresh calendar at the current time replaces the shared field on each call.
            // @Synchronized keeps concurrent callers from swapping it between the add and the
            // format.
            sharedCalendar = GregorianCalendar.getInstance()
            val sdf: DateFormat = SimpleDateFormat(format)
            sharedCalendar?.add(Calendar.HOUR_OF_DAY, hour)
            return sdf.format(sharedCalendar?.time)
        }

        /**
         * 获取未来day天的日期
         *
         * @return 指定格式的日期
         */
        @Synchronized
        fun getDateOffsetDays(format: String?, day: Int): String {
            sharedCalendar = GregorianCalendar.getInstance()
            val sdf: DateFormat = SimpleDateFormat(format)
            sharedCalendar?.add(Calendar.DATE, day)
            return sdf.format(sharedCalendar?.time)
        }

        fun getNowFormatted(format: String?): String {
            // An offset of 0 days returns the current time in the given format.
            return getDateOffsetDays(format, 0)
        }

        @JvmOverloads
        fun formatDate(date: Date?, pattern: String? = DATETIME_PATTERN): String {
            // A null date gives an empty string instead of the current time.
            return if (date == null) "" else SimpleDateFormat(pattern).format(date)
        }

        fun addDaysToTime(time: String?, format: String?, day: Int): String {
            val sdf: DateFormat = SimpleDateFormat(format)
            try {
                // The same formatter parses and formats, so the result keeps the input's layout. A
                // parse failure is printed and yields "".
                val date = sdf.parse(time)
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.add(Calendar.DATE, day)
                return sdf.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * 将日期字符串转为默认时间格式
         */
        fun normalizeDateTime(dateStr: String): String {
            // Text in yyyy-MM-dd form becomes midnight in DATETIME_PATTERN. Unparseable text gives
            // "" through formatDate's null branch.
            return formatDate(parseDate(dateStr), DATETIME_PATTERN)
        }

        fun getCurrentTime(): String {
            return getDateOffsetDays(DATETIME_PATTERN, 0)
        }

        fun getWeekdayFromMillis(millis: Long): String {
            return getWeekdayName(Date(millis))
        }

        fun getZodiacFromMillis(millis: Long): String {
            return getZodiacFromDate(toDate(millis))
        }

        fun getZodiacFromTime(time: String): String {
            // Only DATETIME_PATTERN is tried here, unlike getWeekdayFromTime, which lets parseDate
            // choose the pattern.
            return getZodiacFromDate(parseDate(time, DATETIME_PATTERN))
        }

        fun getZodiacFromFormattedTime(time: String, format: String): String {
            return getZodiacFromDate(parseDate(time, format))
        }

        fun getZodiacFromDate(date: Date?): String {
            val calendar = Calendar.getInstance()
            calendar.time = date
            val year = calendar[Calendar.YEAR]
            // Same mapping as getZodiacAnimal, using the calendar year in the default time zone.
            return ZODIAC_ANIMALS[year % 12]
        }

        fun getWeekdayFromTime(time: String): String {
            return getWeekdayName(parseDate(time))
        }

        fun getWeekdayName(date: Date?): String {
            // "E" with Locale.CHINA renders the weekday in Chinese, whatever the default locale
            // is.
            return SimpleDateFormat("E", Locale.CHINA).format(date)
        }

        fun formatNow(): String {
            return formatDate(Date())
        }

        fun getNowWithPattern(pattern: String?): String {
            return formatDate(Date(), pattern)
        }

        fun getNowDateTime(): String {
            return formatDate(Date(), DATETIME_PATTERN)
        }

        fun getWeekdayFromText(time: String, format: String): String {
            return getWeekdayName(parseDate(time, format))
        }

        fun formatSecondsAsClock(time: Int): String? {
            var clock = ""
            var hour = 0
            var minute = 0
            var seconds = 0
            // From 3600 seconds up, hours are split off first. For example, 3725 gives hour 1,
            // minute 2 and seconds 5, producing "01:02:05".
            if (time >= 3600) {
                hour = time / 3600
                val leftSeconds = time % 3600
                if (leftSeconds != 0) {
                    if (leftSeconds >= 60) {
                        minute = leftSeconds / 60
                        seconds = leftSeconds % 60
                        if (seconds == 0) {
                            seconds = 0
                        }
                    } else {
                        seconds = leftSeconds
                    }
                }
            } else {
                // Below one hour, the minutes carry everything, so 59 gives "00:59" and 3599 gives
                // "59:59".
                minute = time / 60
                seconds = time % 60
                if (seconds == 0) {
                    seconds = 0
                }
            }
            clock += when {
                // A zero hour drops the hour field, which gives "mm:ss". Hours 1 to 9 are
                // zero-padded.
                hour < 10 -> if (hour == 0) "" else "0$hour:"
                else -> "$hour:"
            }
            clock += if (minute < 10) "0$minute:" else "$minute:"
            clock += (if (seconds < 10) "0$seconds" else seconds)
            return clock
        }

        fun matchesRegex(regex: String?, input: CharSequence): Boolean {
            // Empty input returns false without consulting the pattern. Pattern.matches requires
            // the whole input to match, not just a substring.
            return if (input === "" || input.length <= 0) {
                false
            } else Pattern.matches(regex, input)
        }

        @Synchronized
        fun getFutureTimeByMinutes(format: String?, minutes: Int): String {
            // Shares sharedCalendar with the other synchronized offset helpers, under the same
            // companion lock.
            sharedCalendar = GregorianCalendar.getInstance()
            val sdf: DateFormat = SimpleDateFormat(format)
            sharedCalendar?.add(Calendar.MINUTE, minutes)
            return sdf.format(sharedCalendar?.time)
        }

        /**
         * yyyy-MM-dd HH:mm:ss
         */
        const val DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

        /**
         * yyyy-MM-dd HH:mm
         */
        const val MINUTE_PATTERN = "yyyy-MM-dd HH:mm"

        /**
         * yyyy-MM-dd HH:mm:ss
         */
        const val TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

        /**
         * yyyy-MM-dd
         */
        const val DATE_PATTERN = "yyyy-MM-dd"

        /**
         * MM-dd
         */
        const val MONTH_DAY_PATTERN = "MM-dd"

        /**
         * yyyy
         */
        const val YEAR_PATTERN = "yyyy"

        /**
         * Reassigned by every synchronized offset helper. It holds only the most recent calendar
         * and is never read outside those calls.
         */
        private var sharedCalendar: Calendar? = null

        /**
         * Holds one formatter per thread, because a SimpleDateFormat instance is not safe for
         * concurrent use.
         */
        private val formatCache = ThreadLocal<SimpleDateFormat>()

        private val ZODIAC_ANIMALS = arrayOf("猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊")

        private val CONSTELLATION_DAYS = intArrayOf(20, 19, 21, 21, 21, 22, 23, 23, 23, 24, 23, 22) //每个星座开始的日期

        private val CONSTELLATION_NAMES = arrayOf("水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座") //每个星座的名字

        /**
         * Creates this thread's TIME_PATTERN formatter on first access and then returns the same
         * instance on that thread.
         */
        val threadFormatter: SimpleDateFormat
            get() {
                var threadFormatter = formatCache.get()
                if (threadFormatter == null) {
                    threadFormatter = SimpleDateFormat(TIME_PATTERN, Locale.getDefault())
                    formatCache.set(threadFormatter)
                }
                return threadFormatter
            }

        /**
         * yyyy-MM-dd 规则的日期判断
         */
        const val DATE_REGEX = "^(?:(?!0000)[0-9]{4}-(?:(?:0[1-9]|1[0-2])-(?:0[1-9]|1[0-9]|2[0-8])|(?:0[13-9]|1[0-2])-(?:29|30)|(?:0[13578]|1[02])-31)|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)-02-29)$"
    }
}
