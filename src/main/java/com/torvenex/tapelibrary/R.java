package com.torvenex.tapelibrary;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int bgColor = 2130968710;
        public static int calibrationColor = 2130968758;
        public static int calibrationLong = 2130968759;
        public static int calibrationShort = 2130968760;
        public static int calibrationWidth = 2130968761;
        public static int gapWidth = 2130969307;
        public static int per = 2130969781;
        public static int perCount = 2130969782;
        public static int textColor = 2130970368;
        public static int textSize = 2130970386;
        public static int tpmaxValue = 2130970456;
        public static int tpminValue = 2130970457;
        public static int triangleColor = 2130970478;
        public static int triangleHeight = 2130970479;
        public static int value = 2130970518;

        private attr() {
        }
    }

    public static final class styleable {
        public static int TapeView_bgColor = 0;
        public static int TapeView_calibrationColor = 1;
        public static int TapeView_calibrationLong = 2;
        public static int TapeView_calibrationShort = 3;
        public static int TapeView_calibrationWidth = 4;
        public static int TapeView_gapWidth = 5;
        public static int TapeView_per = 6;
        public static int TapeView_perCount = 7;
        public static int TapeView_textColor = 8;
        public static int TapeView_textSize = 9;
        public static int TapeView_tpmaxValue = 10;
        public static int TapeView_tpminValue = 11;
        public static int TapeView_triangleColor = 12;
        public static int TapeView_triangleHeight = 13;
        public static int TapeView_value = 14;
        public static int[] TapeView = {2130968710, 2130968758, 2130968759, 2130968760, 2130968761, 2130969307, 2130969781, 2130969782, 2130970368, 2130970386, 2130970456, 2130970457, 2130970478, 2130970479, 2130970518};

        private styleable() {
        }
    }

    public static final class string {
        public static int app_name = 2131951718;

        private string() {
        }
    }
}
