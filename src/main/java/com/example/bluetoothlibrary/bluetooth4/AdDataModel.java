package com.example.bluetoothlibrary.bluetooth4;

import java.util.List;

/** What to advertise: manufacturer or service data entries, and whether to add the name and the power level. */
public class AdDataModel {
    private final List<AdData> adDataList;
    private final boolean includeDeviceName;
    private final boolean includeTxPowerLevel;

    public AdDataModel(List<AdData> adDataList, boolean includeDeviceName, boolean includeTxPowerLevel) {
        this.adDataList = adDataList;
        this.includeDeviceName = includeDeviceName;
        this.includeTxPowerLevel = includeTxPowerLevel;
    }

    public List<AdData> getAdDataList() {
        return adDataList;
    }

    public boolean isIncludeDeviceName() {
        return includeDeviceName;
    }

    public boolean isIncludeTxPowerLevel() {
        return includeTxPowerLevel;
    }

    /** One entry: type 0 = manufacturer data (id: the manufacturer id in hex), 1 = service data (id: the UUID). */
    public static class AdData {
        private final int type;
        private final String id;
        private final String data;

        public AdData(int type, String id, String data) {
            this.type = type;
            this.id = id;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        /** The data in hex. */
        public String getData() {
            return data;
        }
    }
}
