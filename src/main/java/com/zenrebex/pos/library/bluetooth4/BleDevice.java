/*
 * Wraps Bluetooth Low Energy access for a POS terminal. The context constructor gets the adapter
 * and LE scanner and binds BluetoothLeService, whose instance arrives later through
 * mServiceConnection. startScan runs a timed scan that adds each named device to devicesList and
 * reports it to blueStateListener, until stopScan runs from the timer or from a caller. connect
 * and the send methods go through the bound service and return early while it is unbound. GATT
 * broadcasts reach blueStateListener only through mGattUpdateReceiver, which nothing here
 * registers; it acts only once registered with the filter from makeGattUpdateIntentFilter.
 */
package com.zenrebex.pos.library.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zenrebex.pos.library.inter.AFDevice;
import com.zenrebex.pos.library.inter.BlueStateListener;

import java.util.ArrayList;
import java.util.List;

public class BleDevice {
    public static final String TAG = "BleDevice";
    public BluetoothAdapter mBluetoothAdapter = null;
    public BluetoothLeService mBluetoothLeService = null;
    public BlueStateListener blueStateListener = null;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object. startScan uses it both to clear pending callbacks and to post the stop
     * timer.
     */
    public Handler mHandler;
    // 30秒后停止查找搜索.
    public static final long SCAN_PERIOD = 30 * 1000;
    public BluetoothLeScanner bleScanner = null;
    public List<String> m_btNameFilter = null;
    public List<AFDevice> devicesList = new ArrayList<AFDevice>();
    public Context mContext = null;
    public String mAddress = null;

    /**
     * Only the handler is set; the adapter, scanner, service and context all stay null.
     */
    public BleDevice() {
        mHandler = new Handler();
    }

    public BleDevice(Context context, BlueStateListener bleListener) {
        this.mHandler = new Handler();
        // The application context is kept, so the service binding and the adapter lookup do not
        // depend on the caller's activity.
        this.mContext = context.getApplicationContext();
        this.blueStateListener = bleListener;
        //初始化设备
        BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = btManager.getAdapter();
        if (this.mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to initialize mBluetoothAdapter");
            return;
        }

        Intent gattServiceIntent = new Intent(this.mContext, BluetoothLeService.class);
        // Binding is asynchronous: mBluetoothLeService stays null until onServiceConnected. A
        // connect right after construction therefore only records the address.
        boolean bResult = mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.e(TAG, "bindService(BluetoothLeService) result = " + bResult);
        // getBluetoothLeScanner returns null while Bluetooth is off; startScan fetches it again
        // then.
        bleScanner = this.mBluetoothAdapter.getBluetoothLeScanner();
        if (bleScanner == null) {
            Log.e(TAG, "bleScanner is null");
        }
    }

    // 处理各种事件，包括连接，发现服务，收到数据
    public final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "from mGattUpdateReceiver action =" + action);
            // Connected and disconnected events report mAddress, the address given to the latest
            // connect call, not an address read from the intent.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                blueStateListener.connectDeviceState(AppConst.STATE_CONNECTED, mAddress);
                Log.e(TAG, "From receiver: ACTION_GATT_CONNECTED");
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                blueStateListener.connectDeviceState(AppConst.STATE_DISCONNECTED, mAddress);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Service discovery tells the service to set up its GATT server side; no listener
                // callback is made for this event.
                mBluetoothLeService.initGattServer();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, "UPDATE_RESPONSE_DATA called");
                // The incoming data itself is not read here. The only reaction is a STATE_FAILED
                // report when the service has been unbound.
                if (mBluetoothLeService == null) {
                    blueStateListener.connectDeviceState(AppConst.STATE_FAILED, mAddress);
                    Log.d(TAG, "ACTION_GATT_SERVICES_DISCOVERED mBluetoothLeService is null");
                }
            }
        }
    };

    // Filter for the GATT events handled by mGattUpdateReceiver.
    public static IntentFilter makeGattUpdateIntentFilter() {
        Log.e(TAG, "makeGattUpdateIntentFilter");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    public final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service reference is kept even if initialize then fails; that failure is only
            // logged.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                return;
            }
            Log.e(TAG, "======= BluetoothLeService start ======");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared when the service connection is lost, so connect and the send methods return
            // early from then on.
            mBluetoothLeService = null;
            Log.e(TAG, "***** scanLeDevice, disconnected *****");
        }
    };

    /**
     * 连接设备
     */
    public void connect(String address) {
        // mAddress is set before the service check, so receiver callbacks still report this
        // address even when connect returned early.
        mAddress = address;
        if (mBluetoothLeService == null) {
            Log.e(TAG, "connect(), mBluetoothLeService is null");
            return;
        }
        Log.d(TAG, "before mBluetoothLeService.connect(mAddress) " + address);
        boolean bRet = mBluetoothLeService.connect(mAddress);
        Log.d(TAG, "mBluetoothLeService.connect(mAddress) result=" + bRet);
    }

    public void disConnect(String address) {
        Log.d(TAG, "disConnect");
        // Disconnects the service's current connection; does nothing while the service is unbound.
        if (null != mBluetoothLeService) {
            mBluetoothLeService.disconnect();
        }
    }

    /**
     * Returns the live list, not a copy: startScan clears it and each scan result appends to it.
     */
    public List<AFDevice> getDeviceList() {
        return this.devicesList;
    }

    /**
     * Returns the service's response bytes. Returns null when orderStr is null, when the service
     * is unbound, or when the service itself returns null.
     */
    public byte[] sendData(byte[] orderStr, int commandlen) {
        byte[] sendSuccess;
        if (orderStr == null) {
            return null;
        }
        if (mBluetoothLeService == null) {
            Log.e(TAG, "connect(), mBluetoothLeService is null");
            return null;
        }
        sendSuccess = mBluetoothLeService.sendData(orderStr, commandlen);
        if (sendSuccess != null) {
            return sendSuccess;
        }
        return null;
    }

    public int sendData_onlySend(byte[] orderStr, int commandlen) {
        int sendSuccess = 0;
        if (orderStr == null) {
            return 0;
        }
        Log.e(TAG, "orderStr::" + hexString(orderStr));
        if (mBluetoothLeService == null) {
            Log.e(TAG, "connect(), mBluetoothLeService is null");
            return 0;
        }
        byte[] sendMsg = mBluetoothLeService.sendData(orderStr, commandlen);
        // Success requires a response longer than one byte: a one-byte reply gives 0, a two-byte
        // reply gives 1.
        if (sendMsg != null && sendMsg.length > 1) {
            sendSuccess = 1;
        }
        return sendSuccess;
    }

    // Hex representation of the bytes for logging.
    private static String hexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so byte -1 prints as FF and byte 10 as 0A.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public void setNameFilter(List<String> nameFilterList) {
        m_btNameFilter = nameFilterList;
    }

    /**
     * A stop timer posted by an earlier call is cancelled, so each scan runs its full period.
     */
    public void startScan(BlueStateListener bleListener) {
        Log.e(TAG, "***** startScan *****");
        // The listener passed here replaces the constructor's listener for every later callback,
        // GATT events included.
        blueStateListener = bleListener;
        devicesList.clear();
        //扫描30秒后停止
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_PERIOD);

        // Bluetooth may have been off when this object was built.
        if (bleScanner == null) {
            bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        bleScanner.startScan(scanCallback);
    }

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Devices without a name are skipped. The same device is added again each time the
            // scanner reports it, so devicesList can hold duplicates. m_btNameFilter is not
            // consulted here.
            if (device != null && null != device.getName()) {
                if (devicesList != null) {
                    AFDevice afdevice = new AFDevice(device.getName(), device.getAddress());
                    Log.e(TAG, "scanCallback___device.name:" + device.getName() + ",device.getAddress:" + device.getAddress());
                    devicesList.add(afdevice);
                    // State 1 reports a found device; stopScan reports state 0 with a null device.
                    blueStateListener.scanDeviceState(1, afdevice);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Scan failures are not passed on to blueStateListener.
            super.onScanFailed(errorCode);
        }
    };

    public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Unlike scanCallback, this callback applies m_btNameFilter. A device passes when its
            // trimmed name contains any trimmed filter entry; for example, entry "MP" matches name
            // " MP63 ". The break adds the device once even if several entries match.
            if (null != device.getName()) {
                Log.e(TAG, "onscan name:" + device.getName());
                // A null filter accepts every named device.
                if (m_btNameFilter == null) {
                    AFDevice bleDevice = new AFDevice(device.getName(), device.getAddress());
                    devicesList.add(bleDevice);
                    blueStateListener.scanDeviceState(1, bleDevice);
                } else {
                    for (String name : m_btNameFilter) {
                        String recvName = device.getName();
                        if (recvName.trim().indexOf(name.trim()) >= 0) {
                            AFDevice bleDevice = new AFDevice(recvName, device.getAddress());
                            devicesList.add(bleDevice);
                            blueStateListener.scanDeviceState(1, bleDevice);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs from the timer posted in startScan or from a caller; the listener hears state 0 before
     * the scanner stops. It does not cancel the pending timer, so a direct call is followed by a
     * second stopScan when the scan period ends.
     */
    public void stopScan() {
        blueStateListener.scanDeviceState(0, null);
        bleScanner.stopScan(scanCallback);
    }
}
