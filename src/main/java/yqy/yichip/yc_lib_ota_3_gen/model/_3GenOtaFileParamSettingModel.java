package yqy.yichip.yc_lib_ota_3_gen.model;

/**
 * 参数设置对象
 *
 */
public class _3GenOtaFileParamSettingModel {
    protected String name;
    protected int size;
    protected int type;
    protected byte[] value;
    protected int startOffset;
    protected String detail;
    /**
     * In this class maxAllowSize is only stored and read back. Nothing here checks size against
     * it.
     */
    protected int maxAllowSize;

    public String getDetail() {
        return detail;
    }

    public void setMaxAllowSize(int maxAllowSize) {
        this.maxAllowSize = maxAllowSize;
    }

    public int getMaxAllowSize() {
        return maxAllowSize;
    }

    /**
     * Instantiates a new _3 gen ota file param setting model.
     */
    public _3GenOtaFileParamSettingModel() {
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets size.
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * Gets type.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets size.
     *
     * @param size the size
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(byte[] value) {
        this.value = value;
        // size is kept equal to value.length, because serialisers read size and not the array. A
        // null argument throws NullPointerException after value has already been replaced.
        this.size = value.length; //warn: 同步记录size
    }

    /**
     * Sets start offset.
     *
     * @param startOffset the start offset
     */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * Gets start offset.
     *
     * @return the start offset
     */
    public int getStartOffset() {
        return startOffset;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Concatenating a byte[] prints its type and identity hash, not its contents.
        return "name: " + name + ", type: " + type + ", value: " + getValue() + ", detail: " + detail;
    }
}
