package com.dorvafen.util;

import android.hardware.usb.UsbDeviceConnection;

import java.util.ArrayList;

/**
 * How to parse USB descriptors based upon a raw buffer of descriptors.
 */
public class UsbDescriptors {
    // Not instantiable
    private UsbDescriptors() {
    }

    /**
     * Parse descriptors, returning a list of descriptors specified by the device.
     *
     * @param connection USB device connection to enumerate
     * @return list of each descriptor byte array
     */
    public static ArrayList<byte[]> parseDescriptors(UsbDeviceConnection connection) {
        ArrayList<byte[]> list = new ArrayList<>();
        // A null descriptor buffer yields an empty list.
        byte[] descriptors = connection.getRawDescriptors();

        if (descriptors != null) {
            int index = 0;

            // Len == 0 signals an end of list.
            while (index < descriptors.length) {
                // A descriptor's first byte is its total length, read unsigned (0-255).
                int len = descriptors[index] & 0xFF;

                // A zero length would never advance the index, so it ends parsing.
                if (len == 0) {
                    break;
                }

                // A descriptor running past the buffer is clipped to the remaining bytes, not
                // dropped.
                if (index + len > descriptors.length) {
                    len = descriptors.length - index;
                }

                byte[] descriptor = new byte[len];

                System.arraycopy(descriptors, index, descriptor, 0, len);
                list.add(descriptor);
                index += len;
            }
        }

        return list;
    }
}
