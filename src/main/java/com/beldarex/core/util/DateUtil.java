package com.beldarex.core.util;

import java.util.Date;

public class DateUtil {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Whole days from one date to another; negative when to is before from.
     */
    public static long getDateDiffInDays(Date from, Date to) {
        return (to.getTime() - from.getTime()) / MILLIS_PER_DAY;
    }
}
