/*
 * Puts a 123-byte firmware file into the folder FileInfo.getOTAFilePath returns, then opens
 * OTAAppFunctionActivity. It selects the first list row, presses the start button and waits up to
 * five seconds for the status text. The views are found by position in the content's root
 * LinearLayout: the button, then the status, then the file list.
 */
package com.telrolin.telrolin_ota;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The OTA demo's file list: the checked firmware file begins the process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtaFilesTest {
    @Test
    public void checkedFileBeginsTheProcess() throws Exception {
        // From here on Robolectric reports external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(FileInfo.getOTAFilePath());
        // FileOutputStream fails when the folder is missing, so the folder must already exist once
        // getOTAFilePath has returned.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "fw_a.bin"))) {
            out.write(new byte[123]);
        }
        OTAAppFunctionActivity screen = Robolectric.buildActivity(OTAAppFunctionActivity.class).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Button start = (Button) root.getChildAt(0);
        TextView status = (TextView) root.getChildAt(1);
        ListView files = (ListView) root.getChildAt(2);
        // A null view and id 0 are enough here; position 0 checks the first row.
        files.performItemClick(null, 0, 0);
        start.performClick();
        long end = System.currentTimeMillis() + 5000;
        // The status may be set later through the main looper, so the loop idles it every 5 ms
        // until some text appears or the deadline passes.
        while (status.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The status names the file and its length in bytes.
        assertEquals("begin OTA: fw_a.bin (123 bytes)", status.getText().toString());
    }
}
