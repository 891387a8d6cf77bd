package yqy.yichip.lib_common.constant;

import android.os.Environment;

import java.io.File;

/**
 * Where the band's OTA files are kept: the app's own download folder on external storage (the folder ends with a
 * separator, as the download code appends the file name to it).
 */
public class _3GenBandOtaFileCons {
    public static String CACHE_SAVE_FILE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "3GenBandOta" + File.separator;
}
