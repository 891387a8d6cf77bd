/*
 * Splits each device's notification bytes into whole frames, keeps an incomplete tail per MAC
 * until later bytes arrive, then handles the frames in order. DC frames become AckEvent
 * broadcasts. Each CD frame is first acked through the caller's OnGetData, then turned by
 * parseEvent into a broadcast event or, for sport data, passed to ProtocolParser. Only the
 * splitting is synchronized; handling runs on the caller's thread outside the lock.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import com.fenrozo.gadgets.log.api.HostLoggerRegistry;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.DeviceControlAppEnum;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AckEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothNameEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceCapabilityEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceControlAppEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.EventManager;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.protocol.ProtocolParser;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.Log2Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 接收数据解析: reassembles the frames notified by one device (CD command frames, DC ack frames,
 * Profile.ProtocolFormat), answers each CD frame with its ack and broadcasts the event it carries.
 * <p>
 * CD [长度 2 字节] [类型] [版本 01] [命令] [数据长度 2 字节] [数据] ; 长度 counts the bytes after itself.
 * DC [长度 2 字节] [类型] [命令] [序号 2 字节] [数据...] [状态 01=成功]
 */
public class ReceiveData {

    private static final String TAG = "ReceiveData";

    private static final ReceiveData INSTANCE = new ReceiveData();

    /** Partial frames per device MAC. */
    private final Map<String, ByteArrayOutputStream> pending = new HashMap<>();

    /**
     * Supplies the bytes just received and sends the ack built for each CD frame.
     */
    public interface OnGetData {
        byte[] onResultValue();

        void onAckDataCallBack(byte[] ack);
    }

    public static ReceiveData getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the bytes that onGetData holds for device mac, asks onGetData to send the ack of each
     * complete CD frame and broadcasts what the frames carry.
     */
    public void setOnData(OnGetData onGetData, String mac) {
        byte[] value = onGetData.onResultValue();
        // Null or empty input returns at once and leaves the MAC's buffered bytes untouched.
        if (value == null || value.length == 0) {
            return;
        }
        for (byte[] frame : takeFrames(mac, value)) {
            handleFrame(frame, onGetData, mac);
        }
    }

    /**
     * Appends value to the MAC's buffer and cuts complete frames from its front. Example: CD 00 05
     * gives a length of 5 plus 3 header bytes, so an 8-byte frame. With only six bytes buffered
     * the loop stops and all six wait for the next call. Bytes before a CD or DC marker are
     * discarded.
     */
    private synchronized java.util.List<byte[]> takeFrames(String mac, byte[] value) {
        ByteArrayOutputStream buffer = pending.get(mac);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            pending.put(mac, buffer);
        }
        buffer.write(value, 0, value.length);
        byte[] data = buffer.toByteArray();
        java.util.List<byte[]> frames = new java.util.ArrayList<>();
        int offset = 0;
        while (offset < data.length) {
            int head = data[offset] & 0xFF;
            if (head != Profile.ProtocolFormat.DataPackageHead && head != Profile.ProtocolFormat.DataPackagAck) {
                // Not the start of a frame: skip to the next marker.
                offset++;
                continue;
            }
            if (data.length - offset < 3) {
                break;
            }
            // The big-endian length counts the bytes after itself, so 3 is added for the marker
            // and the two length bytes.
            int total = (((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF)) + 3;
            if (data.length - offset < total) {
                break;
            }
            frames.add(Arrays.copyOfRange(data, offset, offset + total));
            offset += total;
        }
        buffer.reset();
        buffer.write(data, offset, data.length - offset);
        return frames;
    }

    private void handleFrame(byte[] frame, OnGetData onGetData, String mac) {
        if (Log2Utils.isProtocolWireHexEnabled()) {
            Log2Utils.logDebugCommandTrace(TAG, "<- " + ByteUtil.bytesToHexString(frame));
        }
        // In a DC frame, bytes 3 and 4 are type and command, bytes 5 and 6 the sequence, the last
        // byte the status, and the bytes between are payload. A DC frame shorter than 8 bytes is
        // dropped.
        if ((frame[0] & 0xFF) == Profile.ProtocolFormat.DataPackagAck) {
            if (frame.length >= 8) {
                byte type = frame[3];
                byte cmd = frame[4];
                byte[] sequence = {frame[5], frame[6]};
                byte[] payload = Arrays.copyOfRange(frame, 7, frame.length - 1);
                boolean success = frame[frame.length - 1] == 1;
                WatchSDK.doSendBroadcast(new AckEvent(type, cmd, sequence, payload, success,
                        EventManager.getMsgWhat(type, cmd & 0xFF)), mac);
            }
            return;
        }
        // A CD frame shorter than 8 bytes is dropped without an ack.
        if (frame.length < 8) {
            return;
        }
        byte type = frame[3];
        byte cmd = frame[5];
        byte[] sequence = {frame[6], frame[7]};
        byte[] value = Arrays.copyOfRange(frame, 8, frame.length);
        // The ack goes out before parsing, so a frame whose decoding throws below is still
        // acknowledged. It repeats type and command, takes bytes 6 and 7 as the sequence, and
        // carries the first data byte, or null when there is none.
        onGetData.onAckDataCallBack(SendData.getReturnAck(type, cmd, sequence,
                value.length > 0 ? new byte[]{value[0]} : null));
        try {
            BaseEvent event = parseEvent(type, cmd, value);
            if (event != null) {
                WatchSDK.doSendBroadcast(event, mac);
            } else if (type == Profile.PBSmartBandCommandId.PBSmartBandCommandIdSport && value.length > 0) {
                ProtocolParser.Companion.getInstance().parse(type, cmd, value, mac);
            }
        } catch (RuntimeException e) {
            // A decoding error is logged with the frame hex and does not stop the rest of this
            // call's frames.
            HostLoggerRegistry.get().e(TAG, "frame rejected: " + ByteUtil.bytesToHexString(frame), e);
        }
    }

    /**
     * Events of the frames outside ProtocolParser: 0x1A queries (product info 0x15, BR MAC 0x0A,
     * BR name 0x0C, capability 0x1C) and the device's requests of command 0x1C.
     */
    private BaseEvent parseEvent(byte type, byte cmd, byte[] value) {
        if (type == Profile.PBSmartBandCommandId.PBSmartBandCommandIdSetInfoByKey) {
            switch (cmd) {
                case 0x15: {
                    String[] texts = readTexts(value, 2);
                    return new ProductInfoEvent(texts[0], texts[1]);
                }
                case 0x0A:
                    return new ClassicBluetoothBindEvent(readTexts(value, 1)[0]);
                case 0x0C:
                    return new ClassicBluetoothNameEvent(readTexts(value, 1)[0]);
                case Profile.PBSmartBandCommandIdSetInfoByKeyId.PBSmartBandCommandIdSetInfoByKeyIdDeviceCapability: {
                    if (value.length < 1) {
                        return null;
                    }
                    // Example: 01 00 00 01 02 gives version 1, mask 258 and true. A lone 02 gives
                    // version 2, mask 0 and false, because the mask needs five bytes and the flag
                    // needs version 1.
                    int version = value[0] & 0xFF;
                    int mask0 = value.length >= 5 ? ((value[1] & 0xFF) << 24) | ((value[2] & 0xFF) << 16)
                            | ((value[3] & 0xFF) << 8) | (value[4] & 0xFF) : 0;
                    return new DeviceCapabilityEvent(version, mask0, version == 0x01 && value.length >= 5);
                }
                default:
                    return null;
            }
        }
        if (type == Profile.PBSmartBandCommandId.PBSmartBandCommandIdDeviceControlApp) {
            // The command byte is the key; a key that matches no constant yields no event.
            DeviceControlAppEnum request = DeviceControlAppEnum.fromKey(cmd);
            return request == null ? null : new DeviceControlAppEvent(request);
        }
        return null;
    }

    /** count length-prefixed UTF-8 strings; missing ones are null. */
    private static String[] readTexts(byte[] value, int count) {
        // Each string is one unsigned length byte followed by that many UTF-8 bytes. Example: 02
        // 41 42 01 43 with count 2 gives AB and C. A length that runs past the end leaves that
        // string and all later ones null.
        String[] texts = new String[count];
        int offset = 0;
        for (int i = 0; i < count && offset < value.length; i++) {
            int length = value[offset] & 0xFF;
            if (offset + 1 + length > value.length) {
                break;
            }
            texts[i] = new String(value, offset + 1, length, StandardCharsets.UTF_8);
            offset += 1 + length;
        }
        return texts;
    }
}
