/*
 * Shows a device picker for a result and toasts the picked address. onCreate starts the library's
 * DeviceList screen; the answer comes back in onActivityResult, which closes this screen whatever
 * the outcome.
 */
package app.akexorcist.bluetotohspp.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.akexorcist.bluetotohspp.library.BluetoothState;
import app.akexorcist.bluetotohspp.library.DeviceList;

/** Opens the library's device picker and shows the address picked in it. */
public class DeviceListActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request code is checked again in onActivityResult, so only this picker's answer
        // shows the toast.
        startActivityForResult(new Intent(getApplicationContext(), DeviceList.class),
                BluetoothState.REQUEST_CONNECT_DEVICE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BluetoothState.REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
            Toast.makeText(getApplicationContext(), data.getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS),
                    Toast.LENGTH_SHORT).show();
        }
        // Runs on every result, including a cancel or a different request code, so this screen
        // never stays open with nothing in it.
        finish();
    }
}
