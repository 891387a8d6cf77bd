/*
 * Builds on the simple demo's screen by adding an input field and an output view at runtime.
 * onCreate finds the layout through the send button and adds both views. It also appends each
 * received message, while setup wires the button to send the typed text.
 */
package app.akexorcist.bluetotohspp.demo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.akexorcist.bluetotohspp.library.R;

/** The simple demo as a terminal: the typed line is sent, and every line received is appended below. */
public class TerminalActivity extends SimpleActivity {
    private EditText input;
    private TextView output;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent of the library layout's send button must be a LinearLayout, or this cast
        // throws. The new views are appended below whatever that layout already holds.
        LinearLayout root = (LinearLayout) findViewById(R.id.btnSend).getParent();
        input = new EditText(this);
        output = new TextView(this);
        root.addView(input);
        root.addView(output);
        // Received messages are appended as they arrive, with no separator added here.
        bluetoothSpp.setOnDataReceivedListener((data, message) -> output.append(message));
    }

    @Override
    public void setup() {
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(v -> {
            bluetoothSpp.send(input.getText().toString(), true);
            // The field is cleared only after send returns.
            input.setText("");
        });
    }
}
