package app.akexorcist.bluetotohspp.demo;

import android.os.Bundle;
import android.widget.Toast;

/**
 * The simple demo with the service-state listener on: each state change (none, listen, connecting, connected) is
 * shown.
 */
public class ListenerActivity extends SimpleActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothSpp.setBluetoothStateListener(state ->
                Toast.makeText(getApplicationContext(), "State " + state, Toast.LENGTH_SHORT).show());
    }
}
