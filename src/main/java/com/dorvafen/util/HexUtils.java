package com.dorvafen.util;

import java.security.InvalidParameterException;

/**
 * Perform hex-related string and byte[] conversions, including big-endian integer
 * conversions.
 */
public class HexUtils {
    /**
     * Upper-case digits, so toHex and hexDump always emit 'A'-'F', while fromHex also accepts
     * lower case.
     */
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    // Not instantiable
    private HexUtils() {
    }

    /**
     * Hex dump a whole byte buffer.
     *
     * @param buffer array of bytes to dump
     * @return the hexdump of the buffer
     */
    public static String hexDump(byte[] buffer) {
        return hexDump(buffer, 0, buffer.length);
    }

    /**
     * Hex dump a specific range of a byte buffer.
     *
     * @param buffer array of bytes to dump
     * @param offset offset of the buffer to start from
     * @param length number of bytes from the buffer to dump
     * @return the hexdump of the buffer
     */
    public static String hexDump(byte[] buffer, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        // Holds the bytes of the current line so their printable form can follow the hex pairs;
        // each line has at most 8 bytes.
        byte line[] = new byte[8];

        for (int i = offset; i < offset + length; i++) {
            // A full line's text column is only written when a ninth byte arrives, so the last
            // line, full or partial, is finished after the loop.
            if (n == 8) {
                for (int j = 0; j < 8; j++) {
                    // Strict bounds: space, '~' and all bytes from 0x80 up (negative as signed
                    // bytes) print as '.'.
                    if (line[j] > ' ' && line[j] < '~') {
                        sb.append(new String(line, j, 1));
                    } else {
                        sb.append(".");
                    }
                }

                sb.append("\n");
                n = 0;
            }

            // A byte is sign-extended to int before the shift, so the mask is needed; e.g. (byte)
            // 0xA5 gives 'A' then '5'.
            sb.append(HEX_DIGITS[(buffer[i] >>> 4) & 0xF]);
            sb.append(HEX_DIGITS[buffer[i] & 0xF]);
            sb.append(" ");
            line[n] = buffer[i];
            ++n;
        }

        // Three spaces per missing byte keep the text column aligned; e.g. n = 3 pads 5 columns,
        // 15 spaces.
        for (int i = 0; i < 8 - n; i++) {
            sb.append("   ");
        }

        for (int i = 0; i < n; i++) {
            if (line[i] > ' ' && line[i] < '~') {
                sb.append(new String(line, i, 1));
            } else {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    /**
     * Get a byte-wise hex string representation of a scalar value.
     *
     * @param buffer value to write as hex
     * @return A string representation of the hex
     */
    public static String toHex(byte buffer) {
        return toHex(toBytes(buffer));
    }

    /**
     * Get a byte-wise hex string representation of a byte buffer.
     *
     * @param buffer buffer to write hex
     * @return A string representation of the hex
     */
    public static String toHex(byte[] buffer) {
        return toHex(buffer, 0, buffer.length);
    }

    /**
     * Get a byte-wise hex string representation of a byte buffer.
     *
     * @param buffer buffer to write hex
     * @param offset offset in buffer to start at
     * @param length number of bytes to read
     * @return A string representation of the hex
     */
    public static String toHex(byte[] buffer, int offset, int length) {
        // Two digits per byte plus one separator between bytes; e.g. 4 bytes make "00 01 02 03",
        // 11 chars. A length of zero or less gives "".
        char[] hexChars = new char[length > 0 ? length * 3 - 1 : 0];  // 2 char plus separator
        int n = 0;

        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                hexChars[n++] = ' ';
            }

            hexChars[n++] = HEX_DIGITS[(buffer[i] >>> 4) & 0xF];
            hexChars[n++] = HEX_DIGITS[buffer[i] & 0xF];
        }

        return new String(hexChars);
    }

    /**
     * Get a byte-wise hex string representation of a scalar value.
     *
     * @param buffer value to write as hex
     * @return A string representation of the hex
     */
    public static String toHex(int buffer) {
        return toHex(toBytes(buffer));
    }

    /**
     * Get a byte-wise hex string representation of a scalar value.
     *
     * @param buffer value to write as hex
     * @return A string representation of the hex
     */
    public static String toHex(short buffer) {
        return toHex(toBytes(buffer));
    }

    /**
     * Convert a byte value to a big-endian byte array.
     *
     * @param value value to convert
     * @return big-endian byte array
     */
    public static byte[] toBytes(byte value) {
        return new byte[]{
                value
        };
    }

    /**
     * Convert a 32-bit value to a big-endian byte array.
     *
     * @param value value to convert
     * @return big-endian byte array
     */
    public static byte[] toBytes(int value) {
        byte outBuffer[] = new byte[4];

        // Most significant byte first; e.g. 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}, and
        // toHex(int) gives "12 34 56 78".
        outBuffer[3] = (byte) (value & 0xff);
        outBuffer[2] = (byte) ((value >> 8) & 0xff);
        outBuffer[1] = (byte) ((value >> 16) & 0xff);
        outBuffer[0] = (byte) ((value >> 24) & 0xff);

        return outBuffer;
    }

    /**
     * Convert a 16-bit value to a big-endian byte array.
     *
     * @param value value to convert
     * @return big-endian byte array
     */
    public static byte[] toBytes(short value) {
        byte outBuffer[] = new byte[2];

        outBuffer[1] = (byte) (value & 0xff);
        // The short is sign-extended to int, and the mask keeps only its high byte; e.g. (short)
        // 0xABCD gives {0xAB, 0xCD}.
        outBuffer[0] = (byte) ((value >> 8) & 0xff);

        return outBuffer;
    }

    // Convert a hex char into a 4-bit nibble
    private static int hexValue(char hex) {
        if (hex >= '0' && hex <= '9') {
            return hex - '0';
        } else if (hex >= 'A' && hex <= 'F') {
            return hex - 'A' + 10;
        } else if (hex >= 'a' && hex <= 'f') {
            return hex - 'a' + 10;
        }

        // Any other char, including a separator where a digit is expected, throws.
        throw new InvalidParameterException("Invalid hex char '" + hex + "'");
    }

    /**
     * Convert a string of hexadecimal digits into a byte array.  The hexadecimal digits must be
     * byte-delimited with a single separator character.
     *
     * @param hex text hexadecimal digits to convert
     * @return resulting byte array
     */
    public static byte[] fromHex(String hex) {
        // Each byte takes 3 chars except the last, which has no separator; e.g. "AB CD" (5 chars)
        // gives 2 bytes. The separator is never read, so any char is accepted.
        byte outBuffer[] = new byte[(hex.length() + 1) / 3];

        for (int i = 0; i < hex.length(); i += 3) {
            outBuffer[i / 3] = (byte) ((hexValue(hex.charAt(i)) << 4) |
                    (hexValue(hex.charAt(i + 1))));
        }

        return outBuffer;
    }
}
