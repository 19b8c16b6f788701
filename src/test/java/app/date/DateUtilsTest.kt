/*
 * Pins down DateUtils. Countdown clocks gain an hour field from 3600 seconds. Date strings shift
 * by whole days and reformat. Day counts follow calendar dates across a daylight-saving change.
 * Date offsets stay correct when two threads ask for them at once.
 */
package app.date

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger

class DateUtilsTest {

    @Test
    fun countdownClockCarriesFullHoursAndMinutes() {
        // 125 seconds is 2 minutes and 5 seconds. Hours appear only from 3600 upward: 3725 is 1
        // hour, 2 minutes and 5 seconds.
        assertEquals("02:05", DateUtils.formatSecondsAsClock(125))
        assertEquals("59:59", DateUtils.formatSecondsAsClock(3599))
        assertEquals("01:00:00", DateUtils.formatSecondsAsClock(3600))
        assertEquals("01:01:00", DateUtils.formatSecondsAsClock(3660))
        assertEquals("01:02:05", DateUtils.formatSecondsAsClock(3725))
    }

    @Test
    fun datesShiftAndReformat() {
        assertEquals("2027-01-01", DateUtils.addDaysToTime("2026-12-31", "yyyy-MM-dd", 1))
        // A date that does not match the pattern gives an empty string instead of throwing.
        assertEquals("", DateUtils.addDaysToTime("31/12/2026", "yyyy-MM-dd", 1))
        assertEquals("12月16日", DateUtils.reformatDate("2026-12-16", "MM月dd日"))
        assertEquals("20:30", DateUtils.reformatDate("2026-12-16 20:30:00", "HH:mm"))
        assertEquals("周三", DateUtils.getWeekdayFromTime("2026-12-16"))
    }

    @Test
    fun calendarDaysCountWholeAcrossTheSpringForwardDay() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")) // clocks go forward there on 2027-03-14
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // The elapsed time is 6 days, 23 hours and 2 minutes, because an hour is lost to the
            // clock change. Dividing milliseconds by a day would give 6, while counting calendar
            // dates gives 8.
            assertEquals(8, DateUtils.daysBetweenIgnoringTime(format.parse("2027-03-07 23:59"), format.parse("2027-03-15 00:01")))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun offsetsAskedFromTwoThreadsKeepTheirOwnDays() {
        // The two offsets give different dates, so any formatter state shared between the threads
        // would produce a mismatch. 5000 calls per thread give the threads many chances to
        // interleave.
        val expected = listOf(0, 3650).associateWith { DateUtils.getDateOffsetDays("yyyy-MM-dd", it) }
        val wrong = AtomicInteger()
        val threads = expected.map { (days, date) ->
            Thread { repeat(5000) { if (DateUtils.getDateOffsetDays("yyyy-MM-dd", days) != date) wrong.incrementAndGet() } }
        }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertEquals(0, wrong.get())
    }
}
