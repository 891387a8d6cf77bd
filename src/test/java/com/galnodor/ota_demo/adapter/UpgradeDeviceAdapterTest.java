/*
 * Binds both rows of UpgradeDeviceAdapter, one device mid-upgrade and one finished, into fresh
 * view holders. It then reads each row's status text.
 */
package com.galnodor.ota_demo.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.galnodor.ota_demo.R;
import com.galnodor.otalib.model.OTAType;
import com.galnodor.otalib.model.PhyDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The multi-device upgrade list: a percentage while a device upgrades, its message otherwise. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeDeviceAdapterTest {
    @Test
    public void upgradeListShowsPercentOnlyWhileUpgrading() {
        PhyDevice upgrading = new PhyDevice("Band A", "AA:BB:CC:00:00:01", -60);
        // The expected "42%" shows the fraction dropped, not rounded up to 43.
        upgrading.setOtaState(OTAType.OnOTAUpgrade, 42.7f, "upgrading");
        PhyDevice done = new PhyDevice("Band B", "AA:BB:CC:00:00:02", -70);
        // A finished device shows its message rather than 100%.
        done.setOtaState(OTAType.OnOTASuccess, 100f, "done");
        UpgradeDeviceAdapter adapter = new UpgradeDeviceAdapter(Arrays.asList(upgrading, done));
        RecyclerView parent = new RecyclerView(ApplicationProvider.getApplicationContext());
        String[] shown = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each row gets its own holder so both texts are read from separate views. The
            // RecyclerView serves as the parent for creating them.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder((UpgradeDeviceAdapter.UpgradeDeviceViewHolder) holder, i);
            shown[i] = ((TextView) holder.itemView.findViewById(R.id.tv_status)).getText().toString();
        }
        assertEquals("42%", shown[0]);
        assertEquals("done", shown[1]);
    }
}
