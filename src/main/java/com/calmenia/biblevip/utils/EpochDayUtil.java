/*
 * Converts a year, month and day to a signed day count, applying Gregorian leap rules to every
 * year.
 */
package com.calmenia.biblevip.utils;

public class EpochDayUtil {

    public static boolean isLeapYear(long y) {
        return (y & 3) == 0 && ((y % 100) != 0 || (y % 400) == 0);
    }

    public static long toEpochDay(long y, int m, int d) {
        long total = 0;
        total += 365 * y;
        if (y >= 0) {
            total += (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400;
        } else {
            total -= y / -4 - y / -100 + y / -400;
        }
        total += ((367L * m - 362) / 12);
        total += d - 1;
        // The month term counts February as 30 days (m=3 gives 61), so later months drop 1 day, or
        // 2 outside leap years.
        if (m > 2) {
            total--;
            if (!isLeapYear(y)) {
                total--;
            }
        }
        // For 1970, 1, 1 the running total here is 719528, so that day maps to 0.
        return total - 719528;
    }
}
