/*
 * Parses field:value strings into plain objects with ThriftStringParseUtils.parse and checks the
 * fields it sets. In each case a nested value comes before a trailing count:5: a list of numbers,
 * an array of a generic type, an inner object ending in a JSON string, or a list of strings.
 * Reading count therefore proves the parser got past the nested part. The 10-second timeouts make
 * a parser that stops advancing fail instead of hang.
 */
package com.sankuai.ng.commonutils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ThriftStringParseUtilsTest {

    static class Order {
        List<Long> dishIds;
        int count;
    }

    /**
     * No field uses the type parameter, so Box<String>[] is a generic element type while each Box
     * holds only id.
     */
    static class Box<T> {
        int id;
    }

    static class Shelf {
        Box<String>[] boxes;
        int count;
    }

    static class Dish {
        int id;
        String ext;
    }

    static class Ticket {
        Dish dish;
        List<String> names;
        int count;
    }

    @Test(timeout = 10000)
    public void aListOfNumbersIsPassedAndTheNextFieldIsRead() {
        Order order = new Order();
        ThriftStringParseUtils.parse(order, "dishIds:[11, 12, 13], count:5");

        assertNotNull(order.dishIds);
        assertEquals(5, order.count);
    }

    @Test(timeout = 10000)
    public void anArrayOfGenericElementsIsSetWithItsElements() {
        Shelf shelf = new Shelf();
        ThriftStringParseUtils.parse(shelf, "boxes:[Box(id:1), Box(id:2)], count:5");

        assertEquals(2, shelf.boxes.length);
        assertEquals(2, shelf.boxes[1].id);
        assertEquals(5, shelf.count);
    }

    @Test(timeout = 10000)
    public void aJsonStringEndingAnInnerObjectKeepsItsValueAndTheNextFieldIsRead() {
        Ticket ticket = new Ticket();
        ThriftStringParseUtils.parse(ticket, "dish:Dish(id:1, ext:{\"a\":1,\"b\":2}), count:5");

        assertEquals("{\"a\":1,\"b\":2}", ticket.dish.ext);
        assertEquals(5, ticket.count);
    }

    @Test(timeout = 10000)
    public void aListOfStringsKeepsItsValues() {
        Ticket ticket = new Ticket();
        ThriftStringParseUtils.parse(ticket, "names:[rice, noodles], count:5");

        assertEquals(Arrays.asList("rice", "noodles"), ticket.names);
        assertEquals(5, ticket.count);
    }
}
