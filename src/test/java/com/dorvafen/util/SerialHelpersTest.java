package com.dorvafen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDeviceConnection;

import java.security.InvalidParameterException;
import java.util.List;

import garteto.TextJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The serial helpers, as their comments state them. */
@RunWith(RobolectricTestRunner.class)
public class SerialHelpersTest {

    @Test
    public void hexDumpLinesAndPadding() {
        byte[] data = "ABCDEFGH\u0001 ~".getBytes();
        assertEquals("41 42 43 44 45 46 47 48 ABCDEFGH\n01 20 7E                ...", HexUtils.hexDump(data));
        assertEquals("A5 " + "   ".repeat(7) + ".", HexUtils.hexDump(new byte[]{(byte) 0xA5}));
    }

    @Test
    public void hexRoundTripAndBadDigits() {
        assertEquals("12 34 56 78", HexUtils.toHex(0x12345678));
        assertEquals("AB CD", HexUtils.toHex((short) 0xABCD));
        assertEquals("", HexUtils.toHex(new byte[0]));
        assertArrayEquals(new byte[]{0x12, (byte) 0xAB, (byte) 0xcd}, HexUtils.fromHex("12-ab:CD"));
        assertEquals("00 FF 7F", HexUtils.toHex(HexUtils.fromHex("00 FF 7F")));
        try {
            HexUtils.fromHex("1G");
            throw new AssertionError("accepted 1G");
        } catch (InvalidParameterException expected) {
            assertEquals("Invalid hex char 'G'", expected.getMessage());
        }
    }

    @Test
    public void xonXoffAreStrippedAndSetTheFlow() {
        FlowControlFilter filter = new FlowControlFilter();
        byte[] plain = {1, 2, 3};
        assertSame(plain, filter.stripFlowControl(plain));
        assertArrayEquals(new byte[]{1, 2}, filter.stripFlowControl(new byte[]{1, 19, 2}));
        assertFalse(filter.isFlowOn());
        assertArrayEquals(new byte[]{5}, filter.stripFlowControl(new byte[]{19, 5, 17}));
        assertTrue(filter.isFlowOn());
    }

    private static UsbDeviceConnection connection(byte[] raw) {
        return new UsbDeviceConnection(null) {
            @Override
            public byte[] getRawDescriptors() {
                return raw;
            }
        };
    }

    @Test
    public void descriptorsSplitStopAtZeroAndClipOverlongOnes() {
        List<byte[]> parts = UsbDescriptors.parseDescriptors(connection(new byte[]{2, 1, 3, 2, 9, 0, 7, 7}));
        assertEquals(2, parts.size());
        assertArrayEquals(new byte[]{2, 1}, parts.get(0));
        assertArrayEquals(new byte[]{3, 2, 9}, parts.get(1));
        List<byte[]> clipped = UsbDescriptors.parseDescriptors(connection(new byte[]{2, 1, 9, 4}));
        assertArrayEquals(new byte[]{9, 4}, clipped.get(1));
        assertTrue(UsbDescriptors.parseDescriptors(connection(null)).isEmpty());
    }

    @Test
    public void clockIsMonotonicMillisAndJoinerAppends() throws Exception {
        long start = Clock.currentMillis();
        Thread.sleep(30);
        long elapsed = Clock.currentMillis() - start;
        assertTrue(elapsed >= 29 && elapsed < 5000);
        StringBuilder message = new StringBuilder("log: ");
        assertEquals("log: serial 42", TextJoiner.concat(message, "serial ", "42"));
        assertEquals("log: serial 42", message.toString());
    }
}
