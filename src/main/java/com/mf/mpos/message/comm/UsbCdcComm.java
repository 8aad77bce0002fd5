/*
 * Implements the channel over a USB serial port. init lists the attached USB devices, keeps the
 * device id and port index of the one that matches vendorId and productId, and registers a
 * receiver for the permission broadcast. connect finds that device again and probes a driver for
 * it. If needed, it asks for USB permission and blocks until the answer arrives, then opens the
 * port at baudRate with 8 data bits, 1 stop bit and no parity. A UsbIoManager on the open port
 * feeds incoming bytes through onDataReceived into receiveQueue, which available, read and
 * clearBuffer use, while write goes straight to the port. init must run before connect.
 */
package com.mf.mpos.message.comm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice;
import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortThread;
import com.mf.mpos.usbserial.driver.FtdiSerialDriver;
import com.mf.mpos.usbserial.driver.ProbeTable;
import com.mf.mpos.usbserial.driver.UsbSerialDriver;
import com.mf.mpos.usbserial.driver.UsbSerialPort;
import com.mf.mpos.usbserial.driver.UsbSerialProber;
import com.dorvafen.callback.DataCallback;
import com.dorvafen.io.UsbIoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class UsbCdcComm implements CommChannel, UsbIoManager.Listener {

    /**
     * The same action is set on the permission PendingIntent and in the receiver filter, so the
     * result reaches this class only through this string.
     */
    private static final String grantAction = "com.bjw.ComAssistant.GRANT_USB";
    /**
     * Passed as the timeout of each serialPort.write call in write, not used while connecting.
     */
    private static final int connectTimeoutMs = 2000;
    private static final int readTimeoutMs = 2000;

    private static UsbSerialPortDevice sharedSerialPort = null;

    /**
     * These are public and static, so a change affects every instance; set them before init, which
     * picks the device by them, and before connect, which applies baudRate.
     */
    public static int vendorId = 0x15b0;
    public static int productId = 0xA500;
    public static int baudRate = 115200;

    /**
     * Moves to Requested before asking, to Granted or Denied in the receiver, and back to Unknown
     * on disconnect; connect decides by UsbManager.hasPermission, not by this state.
     */
    private enum PermissionState {
        Unknown,
        Requested,
        Granted,
        Denied
    }

    private final String logTag = "CommUsbCdcCam";

    private boolean ready = false;

    private BroadcastReceiver permissionReceiver;
    /**
     * A new latch is made for each permission request in connect; the receiver counts it down so
     * connect's await returns.
     */
    private CountDownLatch permissionLatch;
    private PermissionState permissionState = PermissionState.Unknown;

    private boolean connected = false;
    private boolean protocolEnabled = true;

    // USB详情
    private Context context;
    private UsbSerialPort serialPort;
    private UsbIoManager frameHandler;

    /**
     * Set by enumerateDevices; if several ports match, the last one listed wins, and if none match
     * both stay 0.
     */
    private int deviceId;
    private int portIndex;

    private DataCallback callback;
    private UsbSerialPortThread serialThread;
    /**
     * Filled from onDataReceived and emptied by read, clearBuffer and the clear in openConnection;
     * the concurrent queue lets the I/O callback and the reader run on different threads.
     */
    public ConcurrentLinkedQueue<Byte> receiveQueue = new ConcurrentLinkedQueue<>();

    /**
     * A pair of device and port used as a cache while enumerating devices.
     */
    static class PortEntry {
        UsbDevice device;
        int portIndex;
        UsbSerialDriver driver;

        PortEntry(UsbDevice device, int portIndex, UsbSerialDriver driver) {
            this.device = device;
            this.portIndex = portIndex;
            this.driver = driver;
        }
    }

    /**
     * Rebuilt from scratch on each enumeration; a device that no driver recognizes still gets one
     * entry with port 0 and a null driver.
     */
    private final ArrayList<PortEntry> portEntries = new ArrayList<>();

    /**
     * Creates a prober that maps the configured vendor and product id to the FTDI driver.
     */
    static class ProberFactory {
        /**
         * A new table is built on each call, so it always uses the current vendorId and productId.
         */
        static UsbSerialProber createProber() {
            ProbeTable customTable = new ProbeTable();
            customTable.addProduct(vendorId, productId, FtdiSerialDriver.class);
            return new UsbSerialProber(customTable);
        }
    }

    public UsbCdcComm() {
    }

    @Override
    public void init(Context context)
    {
        this.context = context;
        enumerateDevices();
        registerPermissionReceiver();
    }

    /**
     * Tries the default prober first and falls back to the custom table, so a device the default
     * prober already claims keeps its default driver.
     */
    private void enumerateDevices() {

        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialProber prober = UsbSerialProber.getDefaultProber();
        UsbSerialProber customProber = ProberFactory.createProber();

        portEntries.clear();

        for (final UsbDevice device : manager.getDeviceList().values()) {
            UsbSerialDriver driver = prober.probeDevice(device);
            if (driver == null) {
                driver = customProber.probeDevice(device);
            }
            if (driver != null) {
                for (int ix = 0; ix < driver.getPorts().size(); ++ix) {
                    portEntries.add(new PortEntry(device, ix, driver));
                }
            } else {
                portEntries.add(new PortEntry(device, 0, null));
            }
        }

        if (portEntries.size() > 0) {
            for (int i = 0; i < portEntries.size(); ++i) {
                // Matching is by vendor and product id only, and later entries overwrite earlier
                // ones: a matching device with ports 0 and 1 leaves portIndex at 1.
                if (portEntries.get(i).device.getVendorId() == vendorId && portEntries.get(i).device.getProductId() == productId) {
                    deviceId = portEntries.get(i).device.getDeviceId();
                    portIndex = portEntries.get(i).portIndex;
                }
            }
        }
    }

    /**
     * Creates and registers the receiver for the USB permission result.
     */
    private void registerPermissionReceiver()
    {
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other actions are ignored; a broadcast without EXTRA_PERMISSION_GRANTED counts
                // as denied.
                if (grantAction.equals(intent.getAction())) {
                    permissionState =
                        intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            ? PermissionState.Granted
                            : PermissionState.Denied;
                    permissionLatch.countDown();
                }
            }
        };
        context.registerReceiver(permissionReceiver, new IntentFilter(grantAction), Context.RECEIVER_NOT_EXPORTED);
    }

    // 当接收到数据时调用，将接收到的数据放入接收队列receiveQueue
    @Override
    public void onDataReceived(byte[] data) {
        // Each byte is boxed and queued separately, in arrival order.
        for(int i=0;i<data.length;i++)
           receiveQueue.add(data[i]);
    }

    @Override
    public void onError(Exception e) {
        // An I/O error tears the whole connection down, so isConnected turns false and a new
        // connect is needed.
        disconnect();
    }

    @Override
    public void destroy() {
        // Closes the port before the receiver is unregistered.
        if (connected) disconnect();
        context.unregisterReceiver(permissionReceiver);
    }

    @Override
    public boolean isConnected()
    {
        if(connected)
            return true;

        return false;
    }

    // 通过枚举得到的设备ID和端口索引再次探测USB设备，检查设备管理中是否有权限，如果设备管理中没有权限，则请求权限验证，然后再次检查设备管理权限，如果设备管理中有权限，则打开此次USB连接。
    @Override
    public boolean connect(String str) {
        Log.d(logTag, "------connect------");

        UsbDevice device = null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // Finds the device again by the id stored at init, since the device list may have changed;
        // if the device is gone, connect returns false.
        for (final UsbDevice v : usbManager.getDeviceList().values()) {
            if (v.getDeviceId() == deviceId) {
                device = v;
            }
        }

        if (device == null) {
            return false;
        }

        // Probes in the same order as enumeration: the default prober, then the custom table.
        UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
        if (driver == null) {
            driver = ProberFactory.createProber().probeDevice(device);
        }

        if (driver == null) {
            return false;
        }

        // portIndex must be a valid index in the newly probed port list; for example, index 1
        // needs at least two ports.
        if (driver.getPorts().size() <= portIndex) {
            return false;
        }

        serialPort = driver.getPorts().get(portIndex);
        UsbDeviceConnection usbConnection = null;

        if (usbManager.hasPermission(driver.getDevice())) {
            Log.d(logTag, "has permission usbConnection");
            usbConnection = usbManager.openDevice(driver.getDevice());
            Log.d(logTag, "usbConnection: " + usbConnection);
            boolean rr = openConnection(usbConnection);
            Log.d(logTag, "startOpenConnection: " + rr);
            return rr;

        } else {
            // We don't have permissions
            permissionLatch = new CountDownLatch(1);
            permissionState = PermissionState.Requested;
            Intent intent = new Intent(grantAction);
            intent.setPackage(context.getPackageName());
            int requestFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 (API 31) a PendingIntent must state its mutability; FLAG_MUTABLE
            // lets the system add the permission-granted extra to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestFlags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, requestFlags);
            IntentFilter filter_ = new IntentFilter(grantAction);
            context.registerReceiver(permissionReceiver, filter_, 0x4);
            usbManager.requestPermission(driver.getDevice(), pendingIntent);
            Log.d(logTag, "requestPermission");

            try {
                // Waits with no timeout until the receiver counts down, so connect must not run on
                // the thread that delivers that broadcast.
                permissionLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checks again with UsbManager instead of trusting permissionState; an interrupted
            // wait also ends up at this check.
            if (usbManager.hasPermission(driver.getDevice())) {
                Log.d(logTag, "has permission");
                usbConnection = usbManager.openDevice(driver.getDevice());
                boolean rr = openConnection(usbConnection);
                Log.d(logTag, "startOpenConnection: " + rr);
                return rr;
            } else {
                Log.d(logTag, "Have not permission");
                return false;
            }
        }
    }

    /**
     * If setParameters throws UnsupportedOperationException, the port stays open with its current
     * settings. Any other exception closes everything through disconnect and returns false.
     * Incoming bytes reach receiveQueue only when protocolEnabled is true, because only then is
     * the UsbIoManager started.
     */
    private boolean openConnection(UsbDeviceConnection usbConnection) {
        try {
            serialPort.open(usbConnection);
            try {
                serialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            if (protocolEnabled) {
                frameHandler = new UsbIoManager(serialPort, this);
                frameHandler.start();
            }
            receiveQueue.clear();
            connected = true;
            return connected;
        } catch (Exception e) {
            disconnect();
        }

        return false;
    }

    @Override
    public void disconnect() {
        // Removes the listener before stopping the manager so no more bytes get queued. Every step
        // checks for null, so a second call only resets state. Bytes already in receiveQueue are
        // kept and can still be read.
        connected = false;

        if (frameHandler != null) {
            frameHandler.setListener((UsbIoManager.Listener) null);
            frameHandler.stop();
        }
        frameHandler = null;

        permissionState = PermissionState.Unknown;
        try {
            if (serialPort != null)
                serialPort.close();
        } catch (IOException ignored) { }
        serialPort = null;
    }

    // 写数据
    @Override
    public int write(byte[] b, int off, int len) {
        // Copies b[off] through b[off+len-1] into a new array and sends it; for example, off 2 and
        // len 3 sends b[2], b[3] and b[4]. On success it returns len, because the port call gives
        // no count, and an IOException is rethrown as a RuntimeException.
        byte[] tmpData = new byte[len];

        for (int i = 0; i < len; i++) {
            tmpData[i] = b[off + i];
        }

        try {
            int result = 0;
            serialPort.write(tmpData, connectTimeoutMs);
            result=len;
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // 读可读数据量
    @Override
    public int available() {
        // Counts only the bytes queued so far, not bytes still waiting in the device.
        int result = 0;
        if (receiveQueue != null) {
            result = receiveQueue.size();
        }
        return result;
    }

    // 清空读缓存
    @Override
    public void clearBuffer() {
        if (receiveQueue != null) {
            receiveQueue.clear();
        }
    }

    // 读取数据
    @Override
    public int read(byte[] b, int off, int len) {
        // Does not block: it copies at most len bytes, stops when the queue runs empty, and
        // returns the count. For example, with 5 bytes queued and len 3, it fills b[off] through
        // b[off+2] and leaves 2 bytes queued.
        int i = 0;
        while (i < len && !receiveQueue.isEmpty()) {
            synchronized (receiveQueue) {
                b[i + off] = receiveQueue.poll();
                i++;
            }
        }
        return i;
    }

    public static UsbSerialPortDevice getSharedSerialPort() {
        return sharedSerialPort;
    }

}
