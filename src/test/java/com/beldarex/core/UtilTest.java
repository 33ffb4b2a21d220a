/*
 * Plain JUnit tests, without Robolectric, of GsonHelper's WCF date parsing and DateUtil's day
 * count.
 */
package com.beldarex.core;

import static org.junit.Assert.assertEquals;

import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.DateUtil;
import com.beldarex.core.util.GsonHelper;

import org.junit.Test;

import java.util.Date;

/** The rules of the util classes that the jobs rest on. */
public class UtilTest {

    @Test
    public void wcfDatesAreReadWithAndWithoutAnOffset() {
        // Both forms must give the same instant: the -0300 suffix must not shift the milliseconds,
        // and the escaped "\/" form must parse like "/".
        SiteDC withOffset = GsonHelper.createWcfGson().fromJson("{\"updateDate\":\"\\/Date(1500000000000-0300)\\/\"}", SiteDC.class);
        SiteDC without = GsonHelper.createWcfGson().fromJson("{\"updateDate\":\"/Date(1500000000000)/\"}", SiteDC.class);
        assertEquals(new Date(1500000000000L), withOffset.updateDate);
        assertEquals(new Date(1500000000000L), without.updateDate);
    }

    @Test
    public void dayDifferenceCountsWholeDays() {
        long day = 24L * 60 * 60 * 1000;
        Date now = new Date();
        // The count truncates: 7 days minus 1 ms counts as 6, and exactly 7 days counts as 7.
        assertEquals(6, DateUtil.getDateDiffInDays(new Date(now.getTime() - 7 * day + 1), now));
        assertEquals(7, DateUtil.getDateDiffInDays(new Date(now.getTime() - 7 * day), now));
    }
}
