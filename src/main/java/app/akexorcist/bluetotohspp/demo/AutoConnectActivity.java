package app.akexorcist.bluetotohspp.demo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/** The simple demo that connects by itself, once its service runs, to the first paired device. */
public class AutoConnectActivity extends SimpleActivity {
    @SuppressLint("MissingPermission")
    @Override
    public void setup() {
        super.setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || bluetoothSpp.getServiceState() == 3) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            bluetoothSpp.connect(device.getAddress());
            return;
        }
    }
}
