/*
 * Finds a POS terminal over Bluetooth and, once it is connected, hands control back to a
 * VendorVerifyActivity step chosen by an integer mode. The constructor starts discovery and
 * registers a DeviceFoundReceiver; that receiver connects to a device whose address starts with
 * 04:23 on a worker thread and posts returnResult to the main thread. returnResult unregisters the
 * receiver if it is still registered and calls the activity method for the mode. The receiver and
 * this class share the receiver field and clear it after unregistering, so neither side
 * unregisters twice.
 */
package garteto;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.eldevex.microatmsdk.VendorVerifyActivity;
import com.eldevex.microatmsdk.data.KekVerificationRequestModel;
import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;

public final class PosConnector {
	public final int mode;
	public VendorVerifyActivity activity;
	public final Context context;
	public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	public DeviceFoundReceiver receiver;

	public PosConnector(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		try {
			Utils.logD("ConnectPos called " + context);
			// Every listed mode stores the context as the activity, which must then be a
			// VendorVerifyActivity; a failed cast is caught below, so no scan starts and no
			// receiver is registered. Modes not listed, such as 10 or 14, leave activity null, and
			// returnResult then only unregisters the receiver.
			if (mode == 1) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 2) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 3) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 4) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 5) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 6) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 7) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 8) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 9) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 11) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 12) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 13) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 15) {
				activity = (VendorVerifyActivity) context;
			} else if (mode == 16) {
				activity = (VendorVerifyActivity) context;
			}
			startDiscovery();
			Utils.logD("registerReceiver method called in getkeys");
			receiver = new DeviceFoundReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			Utils.logD("before registerReceiver(br, filter)");
			context.registerReceiver(receiver, filter);
			Utils.logD("After registerReceiver(br, filter)");
		} catch (Exception e) {
			Utils.logE("" + e);
		}
	}

	public final void returnResult() {
		Utils.logD("returnResult method called");
		// By the time this posted call runs, DeviceFoundReceiver.onReceive has normally
		// unregistered and cleared the receiver already; the null check keeps a second
		// unregisterReceiver, which throws, from happening.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		Utils.logD("flag = " + mode);
		// Each mode is tested in its own if, but mode is final, so at most one branch runs; for
		// example mode 16 calls showOperatorDetails and mode 7 calls encryptPin. Every call is
		// skipped when activity is null.
		if (mode == 1) {
			if (activity != null)
				activity.processRequest();
		}
		if (mode == 2) {
			if (activity != null)
				activity.readPosInfo();
		}
		if (mode == 3) {
			if (activity != null) {
				if (Controler.posConnected()) {
					Utils.logD("LoadKek method called");
					byte[] KEY_1 = Misc.asc2hex(null, 0, 16, 0);
					byte[] KEY_2 = Misc.asc2hex(null, 16, 16, 0);
					byte[] Kcv = Misc.asc2hex(null, 32, 6, 0);
					Controler.LoadKek(CommEnum.KEKTYPE.DOUBLE, KEY_1, KEY_2, Kcv);
					new KekVerificationRequestModel();
					// this branch never completes normally
					throw new NullPointerException();
				} else {
					// Not connected: a new connector with mode 3 starts a fresh scan on the
					// activity's context, a toast is shown and the current activity is finished.
					Utils.logD("ConnectPos called in decrypandloadkek");
					new PosConnector(activity.context, 3);
					Utils.showToast(activity.context, "Device not connected");
					activity.finish();

				}
			}
		}
		if (mode == 4) {
			if (activity != null)
				activity.loadKek();
		}
		if (mode == 5) {
			if (activity != null) {
				if (Controler.posConnected()) {
					// A connected POS sets the shared AppState timeout to 4, then processes the
					// request only when the activity's type is not -1.
					AppState.timeoutSeconds = 4;
					if (activity.type != -1)
						activity.processRequest();
					else Utils.logD("Type is -1");
				} else {
					Utils.logD("connectPos called in DownloadPukAct");
					// As with mode 3, a lost connection starts a new mode 5 scan and finishes the
					// activity, here without a toast.
					new PosConnector(activity.context, 5);
					activity.finish();
				}
			}
		}
		if (mode == 6) {
			if (activity != null)

				activity.downloadMasterKey();
		}
		if (mode == 7) {
			if (activity != null)
				activity.encryptPin();
		}
		if (mode == 8) {
			if (activity != null)
				activity.checkOperator();
		}
		if (mode == 16) {
			if (activity != null)
				activity.showOperatorDetails();
		}
		if (mode == 11) {
			if (activity != null)
				activity.enableOperator();
		}
		if (mode == 12) {
			if (activity != null)
				activity.disableOperator();
		}
		if (mode == 13) {
			if (activity != null)
				activity.addOperator();
		}
		if (mode == 15) {
			if (activity != null)
				activity.editOperator();
		}
	}

	/**
	 * Returns without scanning if BLUETOOTH_CONNECT (from Android 12) is missing. Bonded POS
	 * devices are only counted and logged; the count does not change the scan, whose results
	 * arrive later as ACTION_FOUND broadcasts.
	 */
	public final void startDiscovery() {
		Utils.logD("startDiscovery in ConnectPos");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
			return;

		int i = 0;
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			if (device.getAddress().startsWith("04:23")) {
				i++;
				Utils.logD("Dorvafen Device - device.getName() : " + device.getName() + ", device.getAddress() : " + device.getAddress());
			} else {
				Utils.logD("NOT Dorvafen Device - device.getName() : " + device.getName() + ", device.getAddress() : " + device.getAddress());
			}
		}
		Utils.logD("Count of Dorvafen devices found in search is " + i);
		// Request discover from BluetoothAdapter
		bluetoothAdapter.startDiscovery();
	}

}
