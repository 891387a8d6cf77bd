/*
 * Pairs each chip platform's Constant value with a display name. Resolves a platform from either a
 * number or a name, and returns null when nothing matches.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.Constant;

/**
 * 芯片平台, with the values of Constant.PLAM_TYPE_*.
 */
public enum PlatformTypeEnum {
    TELINK(Constant.PLAM_TYPE_TELINK, "TELINK"),
    RETECK(Constant.PLAM_TYPE_RETECK, "RETECK"),
    BK(Constant.PLAM_TYPE_BK, "BK"),
    OM(Constant.PLAM_TYPE_OM, "OM"),
    LY(Constant.PLAM_TYPE_LY, "LY"),
    LP(Constant.PLAM_TYPE_LP, "LP"),
    JLI(Constant.PLAM_TYPE_JLI, "JLI");

    private final int value;
    private final String name;

    PlatformTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first constant with this value in declaration order, or null.
     */
    public static PlatformTypeEnum fromValue(int value) {
        for (PlatformTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches names ignoring case, so telink finds TELINK. A null name matches no constant and
     * gives null.
     */
    public static PlatformTypeEnum fromName(String name) {
        for (PlatformTypeEnum type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
