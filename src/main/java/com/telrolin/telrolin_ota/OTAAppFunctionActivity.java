package com.telrolin.telrolin_ota;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

/**
 * Entry screen of the OTA demo: lists the OTA files of the download folder (FileInfo.getOTAFilePath) with a check
 * box each, and its start button begins the process for the checked file (through ProcessStarter, off the click).
 */
public class OTAAppFunctionActivity extends Activity {
    private final HashMap<Integer, FileInfo> files = new HashMap<>();
    private OTAFileAdapter fileAdapter;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] found = new File(FileInfo.getOTAFilePath()).listFiles(File::isFile);
        if (found != null) {
            for (File f : found) {
                files.put(files.size(), new FileInfo(f.getAbsolutePath(), f.getName()));
            }
        }
        fileAdapter = new OTAFileAdapter(this, files);
        ListView list = new ListView(this);
        list.setAdapter(fileAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            boolean checked = !OTAFileAdapter.isSelected.get(position);
            OTAFileAdapter.isSelected.put(position, checked);
            files.get(position).setChecked(checked);
            fileAdapter.notifyDataSetChanged();
        });
        Button start = new Button(this);
        start.setText("OTA");
        start.setOnClickListener(v -> new Thread(new BeginProcessRunnable(new ProcessStarter(this))).start());
        status = new TextView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(start);
        root.addView(status);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    /** Begins the process for the checked file: its name and size, or that none is checked. */
    void beginPrcess() {
        String name = fileAdapter.getCheckedFileName();
        String text;
        if (name == null) {
            text = "no OTA file checked";
        } else {
            File file = new File(FileInfo.getOTAFilePath(), name);
            text = "begin OTA: " + name + " (" + file.length() + " bytes)";
        }
        runOnUiThread(() -> status.setText(text));
    }

    /** Hands the screen to BeginProcessRunnable. */
    static class ProcessStarter {
        final OTAAppFunctionActivity outer;

        ProcessStarter(OTAAppFunctionActivity outer) {
            this.outer = outer;
        }
    }
}
