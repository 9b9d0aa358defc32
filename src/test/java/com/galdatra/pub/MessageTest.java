package com.galdatra.pub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class MessageTest
{
    @Test
    public void formatPutsEachArgumentAtTheNextPercent()
    {
        assertEquals("a1b2c", Message.format("a%b%c", new Object[] {1, 2}));
        // an escaped % uses no argument and loses its backslash
        assertEquals("100% of x", Message.format("100\\% of %", new Object[] {"x"}));
        // more arguments than % are left out; fewer leave the rest as written
        assertEquals("1-2", Message.format("%-%", new Object[] {1, 2, 3}));
        assertEquals("1-%-%", Message.format("%-%-%", new Object[] {1}));
        assertEquals("null!", Message.format("%!", new Object[] {null}));
        // with no arguments the pattern comes back as typed
        assertEquals("a\\%b%", Message.format("a\\%b%", null));
    }
}
