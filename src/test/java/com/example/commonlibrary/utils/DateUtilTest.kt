/*
 * Checks two DateUtil helpers on fixed inputs: a whole-day difference that truncates and gives -1
 * for a null date, and a countdown split into zero-padded fields.
 */
package com.example.commonlibrary.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

class DateUtilTest {
    @Test
    fun intervalDaysTruncatesAndRejectsNull() {
        val hour = 3_600_000L
        // 47 hours is 1.96 days, which truncates to 1. The reverse order gives -1, the same value
        // that a null date returns.
        assertEquals(1, DateUtil.getIntervalDays(Date(0), Date(47 * hour)))
        assertEquals(-1, DateUtil.getIntervalDays(Date(47 * hour), Date(0)))
        assertEquals(-1, DateUtil.getIntervalDays(null, Date()))
    }

    @Test
    fun leftTimeIsPaddedAndStopsAtZero() {
        // The results fit a countdown of 600000 ms minus the argument: 600000 − 120000 = 480000 ms
        // is 08:00.000, and 600000 − 7 is 09:59.993; past 600000 it stays at zero.
        assertArrayEquals(arrayOf("00", "00", "08", "00", "000"), DateUtil.getLeftTimeFormatedStrings(120_000))
        assertArrayEquals(arrayOf("00", "00", "09", "59", "993"), DateUtil.getLeftTimeFormatedStrings(7))
        assertArrayEquals(arrayOf("00", "00", "00", "00", "000"), DateUtil.getLeftTimeFormatedStrings(700_000))
    }
}
