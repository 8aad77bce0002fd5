/*
 * Tests the serial port end to end through a named pipe. Bytes written at the pipe's far end must
 * come back from read, and reading the port's input stream after close must throw IOException.
 */
package com.mf.mpos.message.comm.usbserviceport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The serial port through its native library (the stand-in in stubs/android_serial_port). */
public class UsbSerialPortDeviceTest {

    @Test
    public void bytesWrittenOnTheOtherEndOfAPipeAreReadBack() throws Exception {
        File fifo = new File(Files.createTempDirectory("serial").toFile(), "ttyFIFO");
        // The test needs mkfifo on the path and an exit code of 0.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        UsbSerialPortDevice port = new UsbSerialPortDevice(fifo, 115200, 0);
        // Opening a FIFO for writing blocks until a reader holds it open. This line only returns
        // because the port, built above, already holds the read end.
        try (FileOutputStream otherEnd = new FileOutputStream(fifo)) {
            otherEnd.write("AT+OK\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        byte[] buffer = new byte[64];
        assertArrayEquals("AT+OK\r\n".getBytes(StandardCharsets.US_ASCII), port.read(buffer, 0, buffer.length));
        port.close();
        try {
            port.getInputStream().read();
            throw new AssertionError("read after close");
        } catch (IOException expected) {
            // the descriptor is closed
        }
    }
}
