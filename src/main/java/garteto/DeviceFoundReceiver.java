package garteto;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.eldevex.microatmsdk.utils.Utils;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;

/**
 * Handles Bluetooth discovery results for a PosConnector and connects to the first device whose
 * address has the POS prefix.
 */
public final class DeviceFoundReceiver extends BroadcastReceiver {
	public final PosConnector scanner;

	public DeviceFoundReceiver(PosConnector scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			Utils.logD("Scanning Devices... ");
			Utils.logD("in BluetoothReceiver");

			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				Utils.logD("BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) :" + BluetoothDevice.ACTION_FOUND.equals(intent.getAction()));

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// Reading the address and name needs BLUETOOTH_CONNECT from Android 12. Without
					// it the broadcast is dropped and the receiver stays registered.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
						return;

					Utils.logD(TextJoiner.concat(new StringBuilder(), TextJoiner.concat(new StringBuilder(), device.getAddress(), " - "), device.getName()));

					if (device.getAddress().startsWith("04:23")) {
						Utils.logD("Dorvafen device found");
						// Discovery is cancelled before connecting because an active scan slows
						// Bluetooth connections.
						scanner.bluetoothAdapter.cancelDiscovery();
						// The connect and the info read block, so they run off the main thread;
						// the connector is called back on the main thread.
						new Thread(() -> {
							try {
								ConnectPosResult ret = Controler.connectPos(device.getAddress());
								Utils.logD("ret.bConnected = " + ret.bConnected);
								Utils.logD("ret.errmsg = " + ret.errmsg);
								if (ret.bConnected == true) {
									Utils.logD("Device Connected");
									ReadPosInfoResult ritr = Controler.ReadPosInfo2();
									// The device's serial number and version are kept in shared
									// state for later requests.
									AppState.referenceId = ritr.sn;
									AppState.userId = ritr.posVer;
									Utils.logD("returnResult is getting called");
									new Handler(Looper.getMainLooper()).post(scanner::returnResult);
								}
							} catch (Exception e) {
								Utils.logE("" + e);
							}
						}).start();
					} else {
						// Another device: the receiver keeps listening for the POS.
						return;
					}
				}
			}
			// returnResult later finds the receiver cleared. The null check avoids unregistering
			// twice, which throws.
			if (scanner.receiver != null) {
				context.unregisterReceiver(scanner.receiver);
				scanner.receiver = null;
			}
		} catch (Exception e) {
			// Failures are only logged, and the connector gets no callback.
			Utils.logE("" + e);
		}
	}
}
