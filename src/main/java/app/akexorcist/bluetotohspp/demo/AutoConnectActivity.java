package app.akexorcist.bluetotohspp.demo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import app.akexorcist.bluetotohspp.library.BluetoothState;

/** The simple demo that connects by itself, once its service runs, to the first paired device. */
public class AutoConnectActivity extends SimpleActivity {
    @SuppressLint("MissingPermission")
    @Override
    public void setup() {
        super.setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || bluetoothSpp.getServiceState() == BluetoothState.STATE_CONNECTED) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            bluetoothSpp.connect(device.getAddress());
            return;
        }
    }
}
