/*
 * Launcher screen for the demo. onCreate inflates the main layout and makes this activity the
 * click listener for five buttons. onClick maps the clicked view's id to one demo activity and
 * starts it.
 */
package app.akexorcist.bluetotohspp.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import app.akexorcist.bluetotohspp.library.R;

public class Main extends Activity implements OnClickListener {
    /**
     * One listener instance serves all five buttons, so onClick has to tell them apart by the view
     * id.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ((Button) findViewById(R.id.btnSimple)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnListener)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAutoConnect)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnDeviceList)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnTerminal)).setOnClickListener(this);
    }

    /**
     * Each branch builds an explicit Intent with the application context and starts the matching
     * screen. A click from any other view id falls through every branch and does nothing.
     */
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        // Library resource ids are not constant expressions, so no switch here
        if (id == R.id.btnSimple) {
            intent = new Intent(getApplicationContext(), SimpleActivity.class);
            startActivity(intent);
        } else if (id == R.id.btnListener) {
            intent = new Intent(getApplicationContext(), ListenerActivity.class);
            startActivity(intent);
        } else if (id == R.id.btnAutoConnect) {
            intent = new Intent(getApplicationContext(), AutoConnectActivity.class);
            startActivity(intent);
        } else if (id == R.id.btnDeviceList) {
            intent = new Intent(getApplicationContext(), DeviceListActivity.class);
            startActivity(intent);
        } else if (id == R.id.btnTerminal) {
            intent = new Intent(getApplicationContext(), TerminalActivity.class);
            startActivity(intent);
        }
    }
}
