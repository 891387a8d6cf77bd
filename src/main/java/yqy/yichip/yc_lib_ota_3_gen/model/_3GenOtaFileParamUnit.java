/*
 * Builds one parameter unit, which is a byte payload plus its size, start offset and a type tag.
 * The unit is filled either from a _3GenOtaFlashBTDataUnit or through one of the setValue
 * overloads, and each overload sets the type tag. getFileParamUnitValueArray then writes a 6-byte
 * header followed by exactly size payload bytes, so size must not exceed the payload length.
 */
package yqy.yichip.yc_lib_ota_3_gen.model;

public class _3GenOtaFileParamUnit extends _3GenOtaFileParamSettingModel {

    public final static int TYPE_INT = 0;
    public final static int TYPE_STRING = 1;
    public final static int TYPE_LONG = 2;
    public final static int TYPE_DOUBLE = 3;
    public final static int TYPE_BOOLEAN = 4;
    public final static int TYPE_BYTE_ARRAY = 5;

    public _3GenOtaFileParamUnit() {

    }

    /**
     * The address and length are narrowed from long to int. Size comes from dataLength, not from
     * data.length, so the two must agree.
     */
    public _3GenOtaFileParamUnit(_3GenOtaFlashBTDataUnit dataUnit) {
        this.startOffset = (int) dataUnit.getMemoryStartAddr();
        this.size = (int) dataUnit.getDataLength();
        this.value = dataUnit.getData();
    }

    /**
     * Gets file param unit value array.
     *
     * @return 6-byte header (0xAA, 0x55, size low/high, start offset low/high) followed by {@link #getValue()}
     */
    public byte[] getFileParamUnitValueArray() {
        int unitLenth = getUnitLength();
        byte[] ret = new byte[unitLenth];
        ret[0] = (byte) 0xAA; // unit header 0x55AA, little-endian
        ret[1] = (byte) 0x55;
        // Size and start offset are written little-endian, keeping only their low 16 bits. For
        // example, size 300 (0x012C) becomes the bytes 0x2C, 0x01.
        ret[2] = (byte) (size & 0x000000FF);
        ret[3] = (byte) ((size >> 8) & 0x000000FF);
        ret[4] = (byte) (startOffset & 0x000000FF);
        ret[5] = (byte) ((startOffset >> 8) & 0x000000FF);
        // Throws if value holds fewer than size bytes.
        System.arraycopy(value, 0, ret, 6, size); //warn: start=6
        return ret;
    }

    /**
     * Gets unit length.
     *
     * @return the unit real length
     */
    public int getUnitLength() {
        // Adds the 6 header bytes.
        return size + 6;
    }

    public void setValue(String s) {
        this.type = TYPE_STRING;
        // getBytes uses the platform default charset, so size becomes the encoded byte count, not
        // the character count.
        this.value = s.getBytes();
        this.size = this.value.length;
    }

    public void setValue(long l) {
        this.type = TYPE_LONG;
        // Keeps the size already set and writes l least significant byte first. For example, size
        // 2 with l = 0x1234 gives the bytes 0x34, 0x12.
        this.value = new byte[this.size];
        for (int i = 0, j = 0; i < this.size; i++, j += 8) {
            this.value[i] = (byte) (l >> j);
        }
    }

    /**
     * Overrides the base version so it also tags the unit as TYPE_BYTE_ARRAY.
     */
    @Override
    public void setValue(byte[] value) {
        this.type = TYPE_BYTE_ARRAY;
        this.value = value;
        this.size = this.value.length;
    }
}
