package app.date

import org.junit.Assert.assertEquals
import org.junit.Test

class DateUtilsTest {

    @Test
    fun countdownClockCarriesFullHoursAndMinutes() {
        assertEquals("02:05", DateUtils.formatSecondsAsClock(125))
        assertEquals("59:59", DateUtils.formatSecondsAsClock(3599))
        assertEquals("01:00:00", DateUtils.formatSecondsAsClock(3600))
        assertEquals("01:01:00", DateUtils.formatSecondsAsClock(3660))
        assertEquals("01:02:05", DateUtils.formatSecondsAsClock(3725))
    }

    @Test
    fun datesShiftAndReformat() {
        assertEquals("2027-01-01", DateUtils.addDaysToTime("2026-12-31", "yyyy-MM-dd", 1))
        assertEquals("", DateUtils.addDaysToTime("31/12/2026", "yyyy-MM-dd", 1))
        assertEquals("12月16日", DateUtils.reformatDate("2026-12-16", "MM月dd日"))
        assertEquals("20:30", DateUtils.reformatDate("2026-12-16 20:30:00", "HH:mm"))
        assertEquals("周三", DateUtils.getWeekdayFromTime("2026-12-16"))
    }
}
