/*
 * Decides whether a BLE scan result comes from a supported watch by checking the first
 * manufacturer id in its scan record against an integer filter read from resources. A filter of
 * zero turns the check off and accepts every result. Non-public builds need the id to equal the
 * filter exactly. Public builds accept any id whose second-lowest byte is 0xAA, unless it appears
 * in a blacklist that is read from preferences once at class load and parsed again on each check.
 */
package com.fenrozo.smartwatch.app.bluetooth;

import android.util.SparseArray;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.utils.MySPUtils;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BluetoothFilterTools {
    /**
     * Only the static initializer assigns this, so a list saved to preferences later is not seen
     * until the class is loaded again.
     */
    private static String deviceBlackList;

    static {
        BluetoothFilterTools.deviceBlackList = MySPUtils.getDeviceBlackList();
    }

    // Parses the comma-separated list of hex manufacturer ids
    private static int[] parseBlackList() {
        boolean isEmpty = StringUtils.isTrimEmpty(BluetoothFilterTools.deviceBlackList);
        int index = 0;
        if (!isEmpty) {
            String[] entries = BluetoothFilterTools.deviceBlackList.split(",");
            int size = CollectionUtils.size(entries);
            int[] codes = new int[size];
            for (; index < size; index++) {
                // An entry that is not valid hex is stored as 0, so "AA01,zz" gives {0xAA01, 0}.
                codes[index] = parseHex(entries[index]);
            }
            return codes;
        }
        // A null, empty or whitespace-only list gives an empty array, so no id is blacklisted.
        return new int[0];
    }

    private static int parseHex(String value) {
        try {
            return Integer.parseInt(value, 16);
        } catch (NumberFormatException numberFormatException) {
            return 0;
        }
    }

    public static boolean isBlackList(int code){
        int[] blacklist = parseBlackList();
        if(blacklist.length > 0){
            return ArrayUtils.contains(blacklist, code);
        }
        return false;
    }

    public static boolean isMyDevice(ScanResult result) {
        boolean matches = false;
        int bleFilter = Utils.getApp().getResources().getInteger(R.integer.ble_broadcast_filter);
        // With the filter at zero, every result passes, including null.
        if (bleFilter != 0) {
            // A null result or a result with no scan record is rejected.
            if (result != null && result.getScanRecord() != null)
                matches = matchesManufacturerData(result.getScanRecord().getManufacturerSpecificData(), bleFilter);

            return matches;
        } else {
            return true;
        }
    }

    private static boolean matchesManufacturerData(SparseArray<byte[]> array, int filterCode) {
        if (!Utils.getApp().getResources().getBoolean(R.bool.is_public_version)) {
            // Only the first manufacturer key is compared; any others in the record are ignored.
            return array != null && array.size() > 0 && array.keyAt(0) == filterCode;
        } else {
            if (array != null && array.size() > 0) {
                int manufacturerId = array.keyAt(0);
                // The shift and byte cast keep bits 8 to 15, so 0xAA12 gives 0xAA and passes,
                // while 0x12AA gives 0x12 and fails.
                if ((byte) ((manufacturerId >> 8) & 0xFF) == (byte) 0xAA) {
                    if (!isBlackList(manufacturerId)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
