/*
 * Reads from the shared UsbSerialPortDevice on a background thread and queues every byte it
 * receives into receiveQueue. start sets running and starts the single ReadThread; stop clears
 * running and joins it. The Thread object is created once, in the constructor, so start can
 * succeed only once per instance. The device is taken from SerialPortHolder when the instance is
 * built, so the port must be opened and shared before that.
 */
package com.mf.mpos.message.comm.usbserviceport;

import android.util.Log;

import com.mf.mpos.message.comm.SerialPortHolder;
import com.mf.mpos.util.Misc;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbSerialPortThread {

    private final String tag = UsbSerialPortThread.class.getName();
    /**
     * The most bytes asked for in each device read.
     */
    private final int bufferSize = 64;

    private ReadThread readThread;

    /**
     * volatile so the read loop sees the value that stop writes from another thread.
     */
    private volatile boolean running;
    private UsbSerialPortDevice device = SerialPortHolder.getSharedSerialPort();

    public ConcurrentLinkedQueue<Byte> receiveQueue = new ConcurrentLinkedQueue<>();

    public UsbSerialPortThread() {
        Log.d(tag, "UsbSerialPortThread Init");
        readThread = new UsbSerialPortThread.ReadThread();
    }

    private void handleData(byte[] data) {
    }

    public class ReadThread extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                Log.d(tag, "UsbUsbSerialThread run1");
                receiveQueue.clear();
                // Loops without pausing while running; each pass asks for up to 64 bytes, and
                // device.read returns null when nothing arrived, so empty passes queue nothing.
                while (running) {
                    if (device != null) {
                        try {
                            byte[] recvData = new byte[bufferSize];
                            recvData = device.read(recvData, 0, recvData.length);
                            if (recvData != null) {
                                Log.d(tag, "serialport recv:" + Misc.hex2asc(recvData));
                                for (int i = 0; i < recvData.length; i++)
                                    receiveQueue.add(recvData[i]);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void start() {
        Log.d(tag, "UsbUsbSerialThread start");
        running = true;
        if (readThread != null) {
            readThread.start();
        }
    }

    /**
     * Blocks until the reader thread ends, which happens after its current read returns and the
     * 100 ms sleep at the end of run.
     */
    public void stop() {
        Log.d(tag, "UsbUsbSerialThread stop start");
        running = false;
        try {
            readThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(tag, "UsbUsbSerialThread stop end");
    }
}
