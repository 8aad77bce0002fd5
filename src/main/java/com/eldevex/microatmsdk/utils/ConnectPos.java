/*
 * Connects an Android activity to the card-reader terminal over classic Bluetooth. The constructor
 * records which of fifteen activity types the context is, starts discovery and registers a
 * receiver for found devices. When a device with the expected address prefix appears, discovery is
 * cancelled. A background thread then connects through Controler, reads the serial number and
 * firmware version into Globals, and posts returnResult to the main thread. returnResult calls the
 * one activity method that matches activityType, if there is one. The receiver and returnResult
 * share br: whichever runs first unregisters it and sets it to null.
 */
package com.eldevex.microatmsdk.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.eldevex.microatmsdk.ClearCapkActivity;
import com.eldevex.microatmsdk.DecryptAndLoadKekActivity;
import com.eldevex.microatmsdk.DownloadAidActivity;
import com.eldevex.microatmsdk.DownloadPukActivity;
import com.eldevex.microatmsdk.EmvAidParamsActivity;
import com.eldevex.microatmsdk.GetKeysActivity;
import com.eldevex.microatmsdk.InputPinActivity;
import com.eldevex.microatmsdk.LoadDukptActivity;
import com.eldevex.microatmsdk.LoadMainKeyActivity;
import com.eldevex.microatmsdk.MosambeeStartProcessActivity;
import com.eldevex.microatmsdk.ReadCardActivity;
import com.eldevex.microatmsdk.SavePosTxnActivity;
import com.eldevex.microatmsdk.SetEmvTagActivity;
import com.eldevex.microatmsdk.SwipeCardActivity;
import com.eldevex.microatmsdk.VendorVerifyActivity;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;

import java.util.Set;

public class ConnectPos {
    private ClearCapkActivity clearCapkActivity;
    private DecryptAndLoadKekActivity decryptAndLoadKekActivity;
    private DownloadAidActivity downloadAidActivity;
    private DownloadPukActivity downloadPukActivity;
    private EmvAidParamsActivity emvAidParamsActivity;
    private GetKeysActivity getKeysActivity;
    private InputPinActivity inputPinActivity;
    private LoadDukptActivity loadDukptActivity;
    private LoadMainKeyActivity loadMainKeyActivity;
    private MosambeeStartProcessActivity mosambeeStartProcessActivity;
    private ReadCardActivity readCardActivity;
    private SavePosTxnActivity savePosTxnActivity;
    private SetEmvTagActivity setEmvTagActivity;
    private SwipeCardActivity swipeCardActivity;
    private VendorVerifyActivity vendorVerifyActivity;

    Context context;
    /**
     * activityType chooses both the cast in registerReceiver and the callback in returnResult.
     * Only values 1 to 15 are recognised. Any other value leaves every activity field null:
     * discovery still runs, but returnResult calls nothing.
     */
    int activityType;

    /**
     * Taken when the object is built; startDiscovery and the receiver both use this same adapter.
     */
    private BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothReceiver br;

    public ConnectPos(Context context, int activityType) {
        this.context = context;
        this.activityType = activityType;
        registerReceiver(context, activityType);
    }

    /**
     * The context must be an instance of the activity class that matches activityType. Otherwise
     * the cast throws ClassCastException, which the catch below logs. Discovery and receiver
     * registration are then skipped, so no callback ever follows.
     */
    private void registerReceiver(Context context, int activityType) {
        try {

            if (activityType == 1) {
                swipeCardActivity = (SwipeCardActivity) context;
            } else if (activityType == 2) {
                clearCapkActivity = (ClearCapkActivity) context;
            } else if (activityType == 3) {
                decryptAndLoadKekActivity = (DecryptAndLoadKekActivity) context;
            } else if (activityType == 4) {
                downloadAidActivity = (DownloadAidActivity) context;
            } else if (activityType == 5) {
                downloadPukActivity = (DownloadPukActivity) context;
            } else if (activityType == 6) {
                getKeysActivity = (GetKeysActivity) context;
            } else if (activityType == 7) {
                inputPinActivity = (InputPinActivity) context;
            } else if (activityType == 8) {
                loadDukptActivity = (LoadDukptActivity) context;
            } else if (activityType == 9) {
                loadMainKeyActivity = (LoadMainKeyActivity) context;
            } else if (activityType == 10) {
                mosambeeStartProcessActivity = (MosambeeStartProcessActivity) context;
            } else if (activityType == 11) {
                setEmvTagActivity = (SetEmvTagActivity) context;
            } else if (activityType == 12) {
                readCardActivity = (ReadCardActivity) context;
            } else if (activityType == 13) {
                vendorVerifyActivity = (VendorVerifyActivity) context;
            } else if (activityType == 14) {
                savePosTxnActivity = (SavePosTxnActivity) context;
            } else if (activityType == 15) {
                emvAidParamsActivity = (EmvAidParamsActivity) context;
            }

            startDiscovery();
            Utils.logD("registerReceiver method called in getkeys");
            br = new BluetoothReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            Utils.logD("before registerReceiver(br, filter)");
            context.registerReceiver(br, filter);
            Utils.logD("After registerReceiver(br, filter)");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logE(String.valueOf(e));
        }
    }

    /**
     * Runs on the main thread, posted only after a successful connect and terminal-info read, so
     * Globals.posSerialNum and Globals.fwVersion are already set when the activity callback runs.
     * The activity field is non-null only when registerReceiver's cast succeeded for the same
     * activityType.
     */
    private void returnResult() {
        Utils.logD("returnResult method called");
        // In the usual flow onReceive has already unregistered and cleared br. This check prevents
        // a second unregisterReceiver, which would throw IllegalArgumentException.
        if (br != null) {
            context.unregisterReceiver(br);
            br = null;
        }

        // Each check pairs a type number with its own field, so at most one of these calls runs.
        // Type 6 calls getKeys; each other type calls its numbered callSwipeTask method.
        if (activityType == 1 && swipeCardActivity != null) {
            swipeCardActivity.callSwipeTask1();
        }

        if (activityType == 2 && clearCapkActivity != null) {
            clearCapkActivity.callSwipeTask2();
        }

        if (activityType == 3 && decryptAndLoadKekActivity != null) {
            decryptAndLoadKekActivity.callSwipeTask3();
        }

        if (activityType == 4 && downloadAidActivity != null) {
            downloadAidActivity.callSwipeTask4();
        }

        if (activityType == 5 && downloadPukActivity != null) {
            downloadPukActivity.callSwipeTask5();
        }

        if (activityType == 6 && getKeysActivity != null) {
            getKeysActivity.getKeys();
        }

        if (activityType == 7 && inputPinActivity != null) {
            inputPinActivity.callSwipeTask7();
        }

        if (activityType == 8 && loadDukptActivity != null) {
            loadDukptActivity.callSwipeTask8();
        }

        if (activityType == 9 && loadMainKeyActivity != null) {
            loadMainKeyActivity.callSwipeTask9();
        }

        if (activityType == 10 && mosambeeStartProcessActivity != null) {
            mosambeeStartProcessActivity.callSwipeTask10();
        }

        if (activityType == 11 && setEmvTagActivity != null) {
            setEmvTagActivity.callSwipeTask11();
        }

        if (activityType == 12 && readCardActivity != null) {
            readCardActivity.callSwipeTask12();
        }

        if (activityType == 13 && vendorVerifyActivity != null) {
            vendorVerifyActivity.callSwipeTask13();
        }

        if (activityType == 14 && savePosTxnActivity != null) {
            savePosTxnActivity.callSwipeTask14();
        }

        if (activityType == 15 && emvAidParamsActivity != null) {
            emvAidParamsActivity.callSwipeTask15();
        }
    }

    /**
     * Counts bonded devices with the prefix only for the log; the count affects nothing else.
     * Discovery starts whether or not any bonded device matched.
     */
    private void startDiscovery() {
        Utils.logD("startDiscovery in getkeysActivity");
        int dorvafenDeviceCnt = 0;
        // Without BLUETOOTH_CONNECT (a runtime permission from Android 12) it returns before
        // discovery, so no device is found and no callback runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Bonded devices are only inspected here; a connection is made only to a device reported
        // through ACTION_FOUND.
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        for (BluetoothDevice _device : pairedDevices) {
            if (_device.getAddress().startsWith("04:23")) // Dorvafen device address prefix
            {
                dorvafenDeviceCnt++;
                Utils.logD("Dorvafen Device - device.getName() : " + _device.getName() + ", device.getAddress() : " + _device.getAddress());
            } else {
                Utils.logD("NOT Dorvafen Device - device.getName() : " + _device.getName() + ", device.getAddress() : " + _device.getAddress());
            }
        }
        Utils.logD("Count of Dorvafen devices found in search is " + dorvafenDeviceCnt);

        // startDiscovery returns at once; the scan runs in the background, and each device it
        // finds arrives at br as an ACTION_FOUND broadcast.
        btAdapter.startDiscovery();
    }

    /**
     * An inner class, so it can reach btAdapter, br and returnResult of the enclosing ConnectPos.
     */
    class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                Utils.logD("Scanning Devices... in getkeys");
                Utils.logD("in BluetoothReceiver");
                // Only ACTION_FOUND is in the registered filter. Any other action skips straight
                // to the unregister at the end.
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    Utils.logD("BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) :" + BluetoothDevice.ACTION_FOUND.equals(intent.getAction()));
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A null device also falls through to the unregister, which ends the search.
                    if (device != null) {
                        // getName() needs BLUETOOTH_CONNECT from Android 12. Returning here also
                        // skips the unregister below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Utils.logD(device.getAddress() + " - " + device.getName());
                        // Uses the same prefix test as startDiscovery. Only the first matching
                        // device is used, because discovery is cancelled and br is unregistered in
                        // this same call.
                        if (device.getAddress().startsWith("04:23")) {
                            Utils.logD("Dorvafen device found in getkeys");

                            // Discovery is stopped before connecting, so the adapter is not
                            // scanning while connectPos opens the link.
                            btAdapter.cancelDiscovery();
                            // connectPos and ReadPosInfo2 block, so they run off the main thread,
                            // where onReceive runs; the activity is called back on the main thread.
                            new Thread(() -> {
                                try {
                                    ConnectPosResult ret = Controler.connectPos(device.getAddress());
                                    Utils.logD("ret.bConnected = " + ret.bConnected);
                                    Utils.logD("ret.errmsg = " + ret.errmsg);
                                    // When bConnected is false, the result is only logged and no
                                    // callback runs. br is already unregistered by then, so
                                    // another attempt needs a new ConnectPos.
                                    if (ret.bConnected) {
                                        Utils.logD("Device Connected in getkeys");
                                        ReadPosInfoResult readPosInfoResult;
                                        readPosInfoResult = Controler.ReadPosInfo2();
                                        // Written before the post, so the activity callbacks
                                        // started by returnResult can read them.
                                        Globals.posSerialNum = readPosInfoResult.sn;
                                        Globals.fwVersion = readPosInfoResult.posVer;
                                        new Handler(Looper.getMainLooper()).post(ConnectPos.this::returnResult);
                                    }
                                } catch (Exception e) {
                                    // An exception from connectPos or ReadPosInfo2 is only
                                    // printed, and no callback runs.
                                    e.printStackTrace();
                                }
                            }).start();
                        } else {
                            // Another device: br keeps listening for the POS.
                            return;
                        }
                    }
                }
                // The POS found (discovery is then cancelled) or any other action unregisters br,
                // so returnResult later finds it gone.
                if (br != null) {
                    context.unregisterReceiver(br);
                    br = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
