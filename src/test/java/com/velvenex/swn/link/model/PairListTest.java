package com.velvenex.swn.link.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairListTest {

    @Test
    public void jsonFormKeepsPairsInOrderAndLastMatchWins() {
        PairList list = new PairList("ref", "app1");
        list.putFlag("enabled", true);
        list.putInt("count", 3);
        list.put("ref", "app2");

        PairList back = new PairList(list.toJson());

        assertEquals(3, back.size());
        assertEquals("app2", back.getValue("ref"));
        assertEquals("ref", back.getPair(2).getTag());
        assertTrue(back.getFlag("enabled"));
        assertEquals(3, back.getInt("count"));
        assertFalse(back.getFlag("missing"));
        assertEquals(7, back.getIntOr("missing", 7));
        assertTrue(new PairList("").isEmpty());
    }
}
