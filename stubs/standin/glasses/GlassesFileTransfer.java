package standin.glasses;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The glasses stand-in's side of the file-transfer module (product 0x26, module 0x01) of the app's
 * FileTransferProtocol, written from its PacketBuilder, PacketParser, PacketSerializer and TransferStateMachine.
 * The glasses' storage is a folder of files. Packets (after the 8-byte frame header: [cmd][payload]):
 * <pre>
 * app LIST   10 [filter]      -> 11 00 [count 2] ([type 01][name len][name])...   filter 00 = all, else the type
 * app GET    30 [len][name]   -> 31 00 [size 4][type], then TRANSFER_START 00 TLVs 07 size, 08 type, 09 name,
 *                                0A chunk size; or 31 01 [error]
 * app ACK 02 / NEXT 04        -> FILE_DATA 0A [data][index 2][byte sum 4] of the next chunk; after the last,
 *                                TRANSFER_COMPLETE 06 [byte sum of the file 4]
 * app RETRY 05                -> the last chunk again
 * app VERIFICATION_RESULT 0E / TRANSFER_STOP 01 -> the transfer ends
 * app DELE   40 [len][name]   -> 41 00, or 41 01 [error]
 * </pre>
 * Types: 01 image (jpg), 02 video (mp4, avi), 04 audio (mp3, wav), 00 other. Errors: 01 bad name, 03 busy.
 */
final class GlassesFileTransfer {
    private static final int CHUNK = 2048;

    private final GlassesFrames frames;
    private final File storage;
    private byte[] sending;
    private int nextChunk;

    GlassesFileTransfer(GlassesFrames frames, File storage) {
        this.frames = frames;
        this.storage = storage;
        frames.on(0x26, 0x01, this::onPacket);
    }

    private synchronized void onPacket(byte[] v) {
        if (v.length == 0) {
            return;
        }
        switch (v[0]) {
            case 0x10:
                list(v.length > 1 ? v[1] : 0);
                break;
            case 0x30:
                get(file(v));
                break;
            case 0x02:
            case 0x04:
                sendChunk(nextChunk);
                break;
            case 0x05:
                sendChunk(nextChunk - 1);
                break;
            case 0x0E:
            case 0x01:
                sending = null;
                break;
            case 0x40:
                File f = file(v);
                send(0x41, f != null && f.delete() ? new byte[]{0} : new byte[]{1, 1});
                break;
            default:
                break;
        }
    }

    private void list(byte filter) {
        String[] names = storage.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int count = 0;
        for (String name : names) {
            if (filter != 0 && type(name) != filter) {
                continue;
            }
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            out.write(1);
            out.write(bytes.length);
            out.writeBytes(bytes);
            count++;
        }
        byte[] entries = out.toByteArray();
        byte[] payload = new byte[3 + entries.length];
        payload[1] = (byte) (count >> 8);
        payload[2] = (byte) count;
        System.arraycopy(entries, 0, payload, 3, entries.length);
        send(0x11, payload);
    }

    private void get(File f) {
        if (sending != null) {
            send(0x31, new byte[]{1, 3});
            return;
        }
        try {
            sending = f == null ? null : Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            sending = null;
        }
        if (sending == null) {
            send(0x31, new byte[]{1, 1});
            return;
        }
        nextChunk = 0;
        byte type = type(f.getName());
        byte[] size = u32(sending.length);
        send(0x31, new byte[]{0, size[0], size[1], size[2], size[3], type});
        byte[] name = f.getName().getBytes(StandardCharsets.UTF_8);
        byte[] start = new byte[5 + 2 + 2 + name.length + 3];
        start[0] = 0x07;
        System.arraycopy(size, 0, start, 1, 4);
        start[5] = 0x08;
        start[6] = type;
        start[7] = 0x09;
        start[8] = (byte) name.length;
        System.arraycopy(name, 0, start, 9, name.length);
        start[9 + name.length] = 0x0A;
        start[10 + name.length] = (byte) (CHUNK >> 8);
        start[11 + name.length] = (byte) CHUNK;
        send(0x00, start);
    }

    private void sendChunk(int index) {
        if (sending == null || index < 0) {
            return;
        }
        int from = index * CHUNK;
        if (from >= sending.length) {
            send(0x06, u32(sum(sending, 0, sending.length)));
            return;
        }
        int to = Math.min(sending.length, from + CHUNK);
        byte[] payload = new byte[to - from + 6];
        System.arraycopy(sending, from, payload, 0, to - from);
        payload[to - from] = (byte) (index >> 8);
        payload[to - from + 1] = (byte) index;
        System.arraycopy(u32(sum(sending, from, to)), 0, payload, to - from + 2, 4);
        nextChunk = index + 1;
        send(0x0A, payload);
    }

    /** The file named by a [len][name] payload, inside the storage folder; null if there is none. */
    private File file(byte[] v) {
        if (v.length < 2 || v.length < 2 + (v[1] & 0xFF)) {
            return null;
        }
        String name = new File(new String(v, 2, v[1] & 0xFF, StandardCharsets.UTF_8)).getName();
        File f = new File(storage, name);
        return f.isFile() ? f : null;
    }

    private static byte type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return 1;
            case "mp4":
            case "avi":
                return 2;
            case "mp3":
            case "wav":
                return 4;
            default:
                return 0;
        }
    }

    private static int sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    private static byte[] u32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private void send(int cmd, byte[] payload) {
        frames.send(GlassesFrames.p26(1, cmd, payload));
    }
}
