/*
 * Carries one block of data together with its start and end line, a declared length and a memory
 * start address. The fields are package-private and filled through setters.
 * _3GenOtaFileParamUnit's constructor reads the address, the length and the data from a block. Two
 * string forms exist: hex for binary inspection and decoded text.
 */
package yqy.yichip.yc_lib_ota_3_gen.model;

import com.example.bluetoothlibrary.utils.TypeConversion;

public class _3GenOtaFlashBTDataUnit {
    /**
     * startLine and endLine are only stored and printed here.
     */
    long startLine;
    long endLine;
    /**
     * Kept apart from data.length. A parameter unit built from this object takes this value as its
     * size.
     */
    long dataLength;
    long memoryStartAddr;
    byte[] data;


    public _3GenOtaFlashBTDataUnit() {
    }


    public byte[] getData() {
        return data;
    }

    public long getDataLength() {
        return dataLength;
    }

    public long getEndLine() {
        return endLine;
    }

    public long getMemoryStartAddr() {
        return memoryStartAddr;
    }

    public long getStartLine() {
        return startLine;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public void setEndLine(long endLine) {
        this.endLine = endLine;
    }

    public void setMemoryStartAddr(long memoryStartAddr) {
        this.memoryStartAddr = memoryStartAddr;
    }

    public void setStartLine(long startLine) {
        this.startLine = startLine;
    }

    @Override
    public String toString() {
        return "_3GenOtaFlashBTDataUnit{" +
                "startLine=" + startLine +
                ", endLine=" + endLine +
                ", dataLength=" + dataLength +
                ", memoryStartAddr=" + memoryStartAddr +
                ", data=" +
                TypeConversion.bytes2HexString(data) +
                "}";
    }

    /**
     * new String(data) decodes with the platform default charset and throws NullPointerException
     * if data is null.
     */
    public String toString2() {
        return "_3GenOtaFlashBTDataUnit{" +
                "startLine=" + startLine +
                ", endLine=" + endLine +
                ", dataLength=" + dataLength +
                ", memoryStartAddr=" + memoryStartAddr +
                ", data=" +
                new String(data) +
                "}";
    }
}
