package com.dianping.horai.base.mapimodel;

import com.dianping.archive.DPObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The skip/delay rules travel as an archive: what the model writes with toDPObject its decode
 * switch reads back under the same member tags, nested arrays and null elements included.
 */
public class DelayNumConfigArchiveTest {

    @Test
    public void delayRulesSurviveTheArchiveRoundTrip() throws Exception {
        DelayDetailConfig detail = new DelayDetailConfig();
        detail.skipDelay = 3;
        detail.timeLimit = 15;
        DelayNumConfig config = new DelayNumConfig();
        config.delayType = 2;
        config.delaySwitch = true;
        config.delayDetails = new DelayDetailConfig[] {detail, null};

        DPObject archived = config.toDPObject();
        DelayNumConfig read = archived.decodeToObject(DelayNumConfig.DECODER);

        assertEquals(2, read.delayType);
        assertTrue(read.delaySwitch);
        assertEquals(2, read.delayDetails.length);
        assertEquals(3, read.delayDetails[0].skipDelay);
        assertEquals(15, read.delayDetails[0].timeLimit);
        assertNull(read.delayDetails[1]);
    }
}
