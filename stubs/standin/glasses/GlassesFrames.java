package standin.glasses;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The glasses stand-in's side of the app's frame protocol (the app's SendData builds, ReceiveData and
 * ProtocolParser read):
 * <pre>
 * command  CD [len 2] [type] 01 [cmd] [value len 2] [value...]      len counts the bytes after itself
 * ack      DC [len 2] [type] [cmd] [bytes 6-7 of the command] [first value byte, if any] [01 = done]
 * </pre>
 * Every command frame the app writes is acked (except product 0x26, the file-transfer/voice protocol, which has
 * its own replies), then handled here from {@link GlassesState}:
 * <ul>
 * <li>15/1A [sub] queries: answered by a 15/1A frame [sub][payload] in ProtocolParser's layout: 00 video duration,
 * 01 volume control, 02 Wi-Fi switch, 03 remove-sleep, 04 storage, 05 WAN switch, 06 LAN status, 07 LAN Wi-Fi,
 * 08/09/0A photo/video/audio counts, 0B batch export, 0C WAN list, 0E WAN status, 0F voice tone, 10/11 volumes,
 * 12 AI voice, 13 WAN Wi-Fi, 14 scanned hotspots, 16 BR status, 17 OTA status, 19 resolution, 1A quality,
 * 1B device config, 1C language, 1D voice link, 1E passthrough, 1F photo post-processing, 20 general params,
 * 21 media capture, 22 recording params, 23 touch mapping, 24 home features;</li>
 * <li>12/2E [key] settings: the state changes and the glasses report it as the matching query would (05 Wi-Fi
 * join reports 0E, 0B FTP enable and 16 capture action 07 (live video) report 15 with the FTP address, FF reports
 * all settings);</li>
 * <li>1A [cmd] info: 15 product code and model, 0A BR MAC, 0C BR name, 1C capability bitmap;</li>
 * <li>13/01 bind (01) or unbind (00), 1D/01 factory reset, 12/0B find glasses on/off, 12/01 time, 15/06 real-time
 * switch: acked.</li>
 * </ul>
 * Product 0x26 (file transfer, voice stream) has its own packet: CD [len 2] 26 01 [module] [len 2 = 1 + payload]
 * [cmd] [payload]; {@link #speak} sends the voice stream of module 02 as the glasses' microphone does: STREAM_START
 * 01 [rate 2][channels][frame ms][flags][frames a packet], STREAM_FRAME 02 [seq 2][len 2][audio], STREAM_STOP 03
 * [reason]. The stand-in has no Opus encoder: a frame carries its 20 ms of the given audio as it is.
 * The FTP address the glasses report is the system property {@code standin.glasses.ftpHost} (default 127.0.0.1).
 * Other stand-ins add frames with {@link #on}, {@link #onQuery} and {@link #onSet}, and push frames with
 * {@link #send}.
 */
public final class GlassesFrames {

    /** Handles the value bytes (after the 8-byte header) of one command frame. */
    public interface Handler {
        void handle(byte[] value);
    }

    private final GlassesState s;
    private final Map<Integer, Handler> commands = new HashMap<>();
    private final Map<Integer, Handler> queries = new HashMap<>();
    private final Map<Integer, Handler> settings = new HashMap<>();
    private Consumer<byte[]> sender = frame -> { };
    /** The clock of a video or audio recording: it reports each second and ends the recording. */
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-glasses-recording");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> recording;

    GlassesFrames(GlassesState state) {
        s = state;
        installQueries();
        installSettings();
        on(0x1A, 0x15, v -> send(frame(0x1A, 0x15, concat(text(s.productCode()), text(s.productModel())))));
        on(0x1A, 0x0A, v -> send(frame(0x1A, 0x0A, text(s.brMac()))));
        on(0x1A, 0x0C, v -> send(frame(0x1A, 0x0C, text(s.brName()))));
        on(0x1A, 0x1C, v -> send(frame(0x1A, 0x1C, new byte[]{0x01, 0, 0, 0, 0x0F})));
        on(0x13, 0x01, v -> {
            synchronized (s) {
                s.bound = v.length > 0 && v[0] == 1;
            }
        });
        on(0x1D, 0x01, v -> s.reset());
        on(0x12, 0x0B, v -> {
            synchronized (s) {
                s.findMe = v.length > 0 && v[0] == 1;
            }
        });
    }

    void setSender(Consumer<byte[]> sender) {
        this.sender = sender;
    }

    /** Handler of a whole command (type, cmd); replaces any earlier one. */
    public synchronized void on(int type, int cmd, Handler handler) {
        commands.put((type << 8) | cmd, handler);
    }

    /** Handler of the 15/1A query with this sub-type. */
    public synchronized void onQuery(int subType, Handler handler) {
        queries.put(subType, handler);
    }

    /** Handler of the 12/2E setting with this key. */
    public synchronized void onSet(int key, Handler handler) {
        settings.put(key, handler);
    }

    /** Notifies a frame to the app. */
    public void send(byte[] frame) {
        sender.accept(frame);
    }

    /** A command frame as the glasses send it. */
    public static byte[] frame(int type, int cmd, byte[] value) {
        byte[] out = new byte[8 + value.length];
        out[0] = (byte) 0xCD;
        out[1] = (byte) ((out.length - 3) >> 8);
        out[2] = (byte) (out.length - 3);
        out[3] = (byte) type;
        out[4] = 1;
        out[5] = (byte) cmd;
        out[6] = (byte) (value.length >> 8);
        out[7] = (byte) value.length;
        System.arraycopy(value, 0, out, 8, value.length);
        return out;
    }

    /** A product 0x26 packet of the glasses. */
    public static byte[] p26(int module, int cmd, byte[] payload) {
        byte[] out = new byte[9 + payload.length];
        int dataPart = out.length - 3;
        out[0] = (byte) 0xCD;
        out[1] = (byte) (dataPart >> 8);
        out[2] = (byte) dataPart;
        out[3] = 0x26;
        out[4] = 1;
        out[5] = (byte) module;
        out[6] = (byte) ((1 + payload.length) >> 8);
        out[7] = (byte) (1 + payload.length);
        out[8] = (byte) cmd;
        System.arraycopy(payload, 0, out, 9, payload.length);
        return out;
    }

    /** The wearer says something: the voice stream of 16 kHz mono audio (16-bit samples), in 20 ms frames. */
    public void speak(byte[] pcm) {
        send(p26(2, 0x01, new byte[]{0x3E, (byte) 0x80, 1, 20, 0, 1}));
        int seq = 0;
        for (int off = 0; off < pcm.length; off += 640) {
            int n = Math.min(640, pcm.length - off);
            byte[] payload = new byte[4 + n];
            payload[0] = (byte) (seq >> 8);
            payload[1] = (byte) seq;
            payload[2] = (byte) (n >> 8);
            payload[3] = (byte) n;
            System.arraycopy(pcm, off, payload, 4, n);
            send(p26(2, 0x02, payload));
            seq++;
        }
        send(p26(2, 0x03, new byte[]{0}));
    }

    /** A 15/1A report: [sub][payload]. */
    public void report(int subType, byte... payload) {
        byte[] value = new byte[1 + payload.length];
        value[0] = (byte) subType;
        System.arraycopy(payload, 0, value, 1, payload.length);
        send(frame(0x15, 0x1A, value));
    }

    void onFrame(byte[] frame) {
        if ((frame[0] & 0xFF) != 0xCD || frame.length < 8) {
            return; // the app's acks
        }
        int type = frame[3] & 0xFF;
        int cmd = frame[5] & 0xFF;
        byte[] value = java.util.Arrays.copyOfRange(frame, 8, frame.length);
        Handler handler;
        synchronized (this) {
            if (type == 0x15 && cmd == 0x1A && value.length > 0) {
                handler = queries.get(value[0] & 0xFF);
            } else if (type == 0x12 && cmd == 0x2E && value.length > 0) {
                handler = settings.get(value[0] & 0xFF);
            } else {
                handler = commands.get((type << 8) | cmd);
            }
        }
        if (type != 0x26) {
            byte[] ack = value.length > 0
                    ? new byte[]{(byte) 0xDC, 0, 6, frame[3], frame[5], frame[6], frame[7], value[0], 1}
                    : new byte[]{(byte) 0xDC, 0, 5, frame[3], frame[5], frame[6], frame[7], 1};
            send(ack);
        }
        if (handler != null) {
            handler.handle(value);
        }
    }

    private void installQueries() {
        onQuery(0x00, v -> report(0x00, u16(s.videoDuration)));
        onQuery(0x01, v -> report(0x01, (byte) s.volumeControlMode));
        onQuery(0x02, v -> report(0x02, flag(s.wifiSwitch)));
        onQuery(0x03, v -> report(0x03, flag(s.removeSleep)));
        onQuery(0x04, v -> report(0x04, concat(u32(s.storageUsedBytes), u32(s.storageTotalBytes))));
        onQuery(0x05, v -> report(0x05, flag(s.wanSwitch)));
        onQuery(0x06, v -> report(0x06, flag(s.wifiSwitch)));
        onQuery(0x07, v -> report(0x07, concat(text(s.apSsid), text(s.apPassword))));
        onQuery(0x08, v -> report(0x08, u16(s.photoCount())));
        onQuery(0x09, v -> report(0x09, u16(s.videoCount())));
        onQuery(0x0A, v -> report(0x0A, u16(s.audioCount())));
        onQuery(0x0B, v -> report(0x0B, concat(new byte[]{3, 1}, u16(s.photoCount()), new byte[]{2},
                u16(s.videoCount()), new byte[]{3}, u16(s.audioCount()))));
        onQuery(0x0C, v -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            synchronized (s) {
                out.write(s.wanList.size());
                for (GlassesState.Wifi wifi : s.wanList) {
                    out.write(wifi.id);
                    out.writeBytes(text(wifi.ssid));
                    out.writeBytes(text(wifi.password));
                }
            }
            report(0x0C, out.toByteArray());
        });
        onQuery(0x0E, v -> report(0x0E, (byte) s.wanStatus));
        onQuery(0x0F, v -> report(0x0F, text(s.voiceTone)));
        onQuery(0x10, v -> report(0x10, (byte) s.aiVolume));
        onQuery(0x11, v -> report(0x11, (byte) s.otherVolume));
        onQuery(0x12, v -> report(0x12, flag(s.aiVoice)));
        onQuery(0x13, v -> report(0x13, concat(text(s.wanSsid), text(wanPassword()))));
        onQuery(0x14, v -> report(0x14, concat(new byte[]{2}, text("Office-5G"), text("Home"))));
        onQuery(0x16, v -> report(0x16, flag(s.brConnected)));
        onQuery(0x17, v -> report(0x17, (byte) 0x01));
        onQuery(0x19, v -> report(0x19, concat(u16(s.resolutionWidth), u16(s.resolutionHeight))));
        onQuery(0x1A, v -> report(0x1A, (byte) s.quality));
        // device config: bits 5 general params, 6 media capture, 7 recording params, 8 touch mapping, 9 home features
        onQuery(0x1B, v -> report(0x1B, u32((1 << 5) | (1 << 6) | (1 << 7) | (1 << 8) | (1 << 9))));
        onQuery(0x1C, v -> report(0x1C, concat(text(s.language), new byte[]{0})));
        onQuery(0x1D, v -> report(0x1D, flag(s.voiceLinkBluetooth)));
        onQuery(0x1E, v -> report(0x1E, concat(new byte[]{1}, text("ok"))));
        onQuery(0x1F, v -> report(0x1F, (byte) 1, (byte) 0));
        onQuery(0x20, v -> report(0x20, bytes(0x01, 60, 55, s.liveCodec, s.otaXfer, s.liveCap, s.liveTrans,
                s.liveProtoVer, 50, 50, 0)));
        onQuery(0x21, v -> report(0x21, concat(new byte[]{(byte) s.capturePhase, (byte) s.captureAction},
                u16(s.captureSeconds))));
        // recording params: durations 15/30/60 s and the current one, resolutions 1920x1080 and 1280x720 and the
        // current one
        onQuery(0x22, v -> report(0x22, concat(new byte[]{1, 3}, u16(15), u16(30), u16(60), u16(s.videoDuration),
                new byte[]{2}, u16(1920), u16(1080), new byte[]{0}, u16(1280), u16(720), new byte[]{0},
                u16(s.resolutionWidth), u16(s.resolutionHeight))));
        // touch mapping: one touchpad module (input 1); with no context click 17 (photo), double click 1 (play/pause),
        // triple click 24 (AI), long press 7 (wake AI); in media control (context 3) the swipe (gesture 5) with two
        // options, volume 8/9 and tracks 2/3, the current one the volume control mode
        onQuery(0x23, v -> report(0x23, bytes(1, 1, 1, 1, 2, 0, 4, 1, 0, 17, 2, 0, 1, 3, 0, 24, 4, 0, 7,
                3, 1, 5, 2, s.volumeControlMode, 2, 8, 9, 2, 2, 3)));
        onQuery(0x24, v -> {
            synchronized (s) {
                int[] ids = s.homeFeatures;
                byte[] value = new byte[2 + ids.length];
                value[0] = 1;
                value[1] = (byte) ids.length;
                for (int i = 0; i < ids.length; i++) {
                    value[2 + i] = (byte) ids[i];
                }
                report(0x24, value);
            }
        });
    }

    /**
     * The capture action the app sets (0x16): audio (3) and video (4) run, reported each second, until the app
     * stops them (0) or, for a video, its length runs out, then report done; the others report done at once.
     */
    private void capture(int action) {
        synchronized (s) {
            boolean stopsRecording = action == 0 && recording != null;
            if (recording != null) {
                recording.cancel(false);
                recording = null;
            }
            if (!stopsRecording) {
                s.captureAction = action;
                s.captureSeconds = 0;
            }
            s.capturePhase = action == 3 || action == 4 ? 2 : 4;
            if (s.capturePhase == 2) {
                recording = clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
            }
        }
        reportState(0x21);
    }

    /** One second of a recording. */
    private void tick() {
        synchronized (s) {
            s.captureSeconds++;
            if (s.captureAction == 4 && s.videoDuration > 0 && s.captureSeconds >= s.videoDuration) {
                s.capturePhase = 4;
                recording.cancel(false);
                recording = null;
            }
        }
        reportState(0x21);
    }

    private String wanPassword() {
        synchronized (s) {
            for (GlassesState.Wifi wifi : s.wanList) {
                if (wifi.ssid.equals(s.wanSsid)) {
                    return wifi.password;
                }
            }
        }
        return "";
    }

    /** Runs the query handler of sub, as the glasses report a state after a change. */
    private void reportState(int sub) {
        Handler handler;
        synchronized (this) {
            handler = queries.get(sub);
        }
        if (handler != null) {
            handler.handle(new byte[]{(byte) sub});
        }
    }

    private void installSettings() {
        onSet(0x00, v -> {
            synchronized (s) {
                s.videoDuration = ((v[1] & 0xFF) << 8) | (v[2] & 0xFF);
            }
            reportState(0x00);
        });
        onSet(0x01, v -> {
            synchronized (s) {
                s.volumeControlMode = v[1] & 0xFF;
            }
            reportState(0x01);
        });
        onSet(0x02, v -> {
            synchronized (s) {
                s.wifiSwitch = v[1] == 1;
            }
            reportState(0x06); // the Wi-Fi switch is the glasses' own hotspot (LAN AP)
        });
        onSet(0x03, v -> {
            synchronized (s) {
                for (File f : s.mediaFiles()) {
                    f.delete();
                }
            }
        });
        onSet(0x04, v -> {
            synchronized (s) {
                s.removeSleep = v[1] == 1;
            }
            reportState(0x03);
        });
        onSet(0x05, v -> {
            String ssid = readText(v, 1);
            String password = readText(v, 2 + (v[1] & 0xFF));
            synchronized (s) {
                s.wanSsid = ssid;
                if (ssid.isEmpty()) {
                    s.wanStatus = 0;
                } else {
                    s.wanList.removeIf(w -> w.ssid.equals(ssid));
                    s.wanList.add(new GlassesState.Wifi(s.wanList.size() + 1, ssid, password));
                    s.wanStatus = 1;
                }
            }
            reportState(0x0E);
        });
        onSet(0x06, v -> {
            synchronized (s) {
                int offset = 2;
                for (int i = 0; i < (v[1] & 0xFF); i++) {
                    int id = v[offset] & 0xFF;
                    s.wanList.removeIf(w -> w.id == id);
                    offset += 2 + (v[offset + 1] & 0xFF);
                }
            }
            report(0x0D, (byte) 0);
        });
        onSet(0x07, v -> {
            synchronized (s) {
                s.voiceTone = readText(v, 1);
            }
            reportState(0x0F);
        });
        onSet(0x08, v -> {
            synchronized (s) {
                s.aiVolume = v[1] & 0xFF;
            }
            reportState(0x10);
        });
        onSet(0x09, v -> {
            synchronized (s) {
                s.otherVolume = v[1] & 0xFF;
            }
            reportState(0x11);
        });
        onSet(0x0A, v -> {
            synchronized (s) {
                s.aiVoice = v[1] == 1;
            }
            reportState(0x12);
        });
        onSet(0x0B, v -> {
            synchronized (s) {
                s.ftpEnabled = true;
            }
            report(0x15, text(System.getProperty("standin.glasses.ftpHost", "127.0.0.1")));
        });
        onSet(0x0C, v -> {
            synchronized (s) {
                s.ftpEnabled = false;
            }
        });
        onSet(0x0D, v -> {
            synchronized (s) {
                s.brConnected = true;
            }
            reportState(0x16);
        });
        onSet(0x10, v -> {
            synchronized (s) {
                s.resolutionWidth = ((v[1] & 0xFF) << 8) | (v[2] & 0xFF);
                s.resolutionHeight = ((v[3] & 0xFF) << 8) | (v[4] & 0xFF);
            }
            reportState(0x19);
        });
        onSet(0x11, v -> {
            synchronized (s) {
                s.quality = v[1] & 0xFF;
            }
            reportState(0x1A);
        });
        onSet(0x12, v -> {
            long id = 0;
            for (int i = 1; i < v.length; i++) {
                id = (id << 8) | (v[i] & 0xFF);
            }
            synchronized (s) {
                s.userId = id;
            }
        });
        onSet(0x13, v -> {
            synchronized (s) {
                s.language = readText(v, 1);
            }
            reportState(0x1C);
        });
        onSet(0x14, v -> {
            synchronized (s) {
                s.voiceLinkBluetooth = v[1] == 1;
            }
            reportState(0x1D);
        });
        onSet(0x16, v -> {
            capture(v[1] & 0xFF);
            if ((v[1] & 0xFF) == 0x07) {
                report(0x15, text(System.getProperty("standin.glasses.ftpHost", "127.0.0.1")));
            }
        });
        onSet(0x17, v -> {
            synchronized (s) {
                s.appActive = v[1] == 1;
            }
        });
        onSet(0xFF, v -> {
            for (int sub : new int[]{0x1B, 0x00, 0x01, 0x02, 0x03, 0x05, 0x0E, 0x10, 0x11, 0x12, 0x19, 0x1A, 0x1C,
                    0x20, 0x23, 0x24}) {
                reportState(sub);
            }
        });
    }

    static byte[] text(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[1 + bytes.length];
        out[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, out, 1, bytes.length);
        return out;
    }

    private static String readText(byte[] value, int offset) {
        if (offset >= value.length) {
            return "";
        }
        int length = Math.min(value[offset] & 0xFF, value.length - offset - 1);
        return new String(value, offset + 1, length, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static byte flag(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    private static byte[] u16(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] u32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
