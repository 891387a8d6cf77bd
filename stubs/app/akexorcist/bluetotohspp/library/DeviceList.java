/*
 * Lists the paired devices, then adds each device a discovery reports, once per address. Addresses
 * and rows grow in step, so a tapped position maps to its address, which is returned with
 * RESULT_OK; leaving any other way gives RESULT_CANCELED.
 */
package app.akexorcist.bluetotohspp.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the BluetoothSPP library's device picker (not served by any registry here): lists the paired
 * devices and those that a discovery finds; a tap returns the device's address in
 * {@link BluetoothState#EXTRA_DEVICE_ADDRESS} with RESULT_OK.
 */
@SuppressLint("MissingPermission")
public class DeviceList extends Activity {
    private final List<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> rows;
    private BluetoothAdapter adapter;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                add(device);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        ListView list = new ListView(this);
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            setResult(Activity.RESULT_OK,
                    new Intent().putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, addresses.get(position)));
            finish();
        });
        setContentView(list);
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            add(device);
        }
        ContextCompat.registerReceiver(this, foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND),
                ContextCompat.RECEIVER_EXPORTED);
        adapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelDiscovery();
            unregisterReceiver(foundReceiver);
        }
    }

    private void add(BluetoothDevice device) {
        if (addresses.contains(device.getAddress())) {
            return;
        }
        addresses.add(device.getAddress());
        String name = device.getName();
        rows.add((name != null ? name : device.getAddress()) + "\n" + device.getAddress());
    }
}
