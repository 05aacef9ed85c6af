package com.sankuai.ng.commonutils;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ThriftStringParseUtilsTest {

    static class Order {
        List<Long> dishIds;
        int count;
    }

    @Test(timeout = 10000)
    public void aListOfNumbersIsPassedAndTheNextFieldIsRead() {
        Order order = new Order();
        ThriftStringParseUtils.parse(order, "dishIds:[11, 12, 13], count:5");

        assertNotNull(order.dishIds);
        assertEquals(5, order.count);
    }
}
