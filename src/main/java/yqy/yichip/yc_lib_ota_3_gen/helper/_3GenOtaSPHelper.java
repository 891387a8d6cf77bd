/*
 * Saves one string, the test start time, in a private preferences store and reads it back, using
 * the current time when nothing has been saved yet.
 */
package yqy.yichip.yc_lib_ota_3_gen.helper;

import android.content.Context;
import android.content.SharedPreferences;

import yqy.yichip.lib_common.util.TimeUtil;

public class _3GenOtaSPHelper {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public _3GenOtaSPHelper(Context context) {
        preferences = context.getSharedPreferences("_3_gen_ota_test", Context.MODE_PRIVATE);
    }

    /*testStartTime*/
    public boolean saveTestStartTime(String testStartTime) {
        editor = preferences.edit();
        editor.putString("test_start_time", testStartTime);
        return editor.commit();
    }
    public String getTestStartTime() {
        // With no saved value, each call builds a new current time, so two reads can return
        // different strings.
        return preferences.getString("test_start_time", TimeUtil.getCurTimeWithYear());
    }
}
