/*
 * Minimal demo of the SPP library. It creates a BluetoothSPP for this activity and shows received
 * text and connection events as toasts. One button either opens a device picker or disconnects,
 * and another sends a fixed string. The service is set up and started in one of two places:
 * onStart, when Bluetooth is already on and the service is not yet available, or onActivityResult,
 * after the user agrees to enable Bluetooth. setup wires the send button only after one of those
 * starts, and onDestroy stops the service.
 */
package app.akexorcist.bluetotohspp.demo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothSPP.BluetoothConnectionListener;
import app.akexorcist.bluetotohspp.library.BluetoothSPP.OnDataReceivedListener;
import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;
import app.akexorcist.bluetotohspp.library.R;

public class SimpleActivity extends Activity {
    /**
     * Shared by every callback and lifecycle method below; it is assigned once in onCreate.
     */
    BluetoothSPP bluetoothSpp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);

        bluetoothSpp = new BluetoothSPP(this);

        // finish() only asks for the activity to close. The rest of onCreate still runs, so the
        // listeners below are registered even when Bluetooth is missing.
        if (!bluetoothSpp.isBluetoothAvailable()) {
            Toast.makeText(getApplicationContext(), "Bluetooth is not available", Toast.LENGTH_SHORT).show();
            finish();
        }

        bluetoothSpp.setOnDataReceivedListener(new OnDataReceivedListener() {
            public void onDataReceived(byte[] buff, String text) {
                Toast.makeText(SimpleActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });

        bluetoothSpp.setBluetoothConnectionListener(new BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                Toast.makeText(getApplicationContext(), "Connected to " + name + "\n" + address, Toast.LENGTH_SHORT).show();
            }

            public void onDeviceDisconnected() {
                Toast.makeText(getApplicationContext(), "Connection lost", Toast.LENGTH_SHORT).show();
            }

            public void onDeviceConnectionFailed() {
                Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT).show();
            }
        });

        Button btnConnect = findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Acts as a toggle. When connected, it disconnects. Otherwise it opens the
                // library's DeviceList for a result, and the chosen device comes back through
                // onActivityResult under REQUEST_CONNECT_DEVICE.
                if (bluetoothSpp.getServiceState() == BluetoothState.STATE_CONNECTED) {
                    bluetoothSpp.disconnect();
                } else {
                    Intent intent = new Intent(getApplicationContext(), DeviceList.class);
                    startActivityForResult(intent, BluetoothState.REQUEST_CONNECT_DEVICE);
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the service that onStart or onActivityResult started.
        bluetoothSpp.stopService();
    }

    public void onStart() {
        super.onStart();
        // When Bluetooth is off, the system asks the user to turn it on. Service setup then waits
        // for the REQUEST_ENABLE_BT result instead of running here.
        if (!bluetoothSpp.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, BluetoothState.REQUEST_ENABLE_BT);
        } else {
            // onStart runs again each time the activity returns to view. This check keeps the
            // service from being set up and started a second time.
            if (!bluetoothSpp.isServiceAvailable()) {
                bluetoothSpp.setupService();
                bluetoothSpp.startService(false);
                setup();
            }
        }
    }

    public void setup() {
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Sends the fixed string "Text". Until setup has run, the send button has no
                // listener, so pressing it does nothing.
                bluetoothSpp.send("Text", true);
            }
        });
    }

    /**
     * Handles both request codes this activity starts. Refusing to enable Bluetooth closes the
     * screen, and a cancelled device pick leaves the connection state unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BluetoothState.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                bluetoothSpp.setupService();
                bluetoothSpp.startService(false);
                setup();
            } else {
                Toast.makeText(getApplicationContext(), "Bluetooth was not enabled.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == BluetoothState.REQUEST_CONNECT_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                bluetoothSpp.connect(data);
            }
        }
    }
}
