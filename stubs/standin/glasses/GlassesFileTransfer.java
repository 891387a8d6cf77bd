package standin.glasses;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The glasses stand-in's side of the file-transfer module (product 0x26, module 0x01) of the app's
 * FileTransferProtocol, written from its PacketBuilder, PacketParser, PacketSerializer and TransferStateMachine.
 * The glasses' storage is a folder of files; one instance serves one link (BLE or SPP). Packets (after the 8-byte
 * frame header: [cmd][payload]):
 * <pre>
 * app LIST   10 [filter]      -> 11 00 [count 2] ([type 01][name len][name])...   filter 00 = all, else the type
 * app GET    30 [len][name]   -> 31 00 [size 4][type], then TRANSFER_START 00 TLVs 07 size, 08 type, 09 name,
 *                                0A chunk size; or 31 01 [error]
 * app ACK 02 / NEXT 04        -> FILE_DATA 0A [data][index 2][byte sum 4] of the next chunk; after the last,
 *                                TRANSFER_COMPLETE 06 [byte sum of the file 4]
 * app RETRY 05                -> the last chunk again
 * app VERIFICATION_RESULT 0E / TRANSFER_STOP 01 -> the transfer ends
 * app DELE   40 [len][name]   -> 41 00, or 41 01 [error]
 * app SIZE   50 [len][name]   -> 51 00 00 [size 4], or 51 01 [error]
 * app PUT    20 [len][name][size 4][type] -> 21 00 00 [chunk size 2], or 21 01 [error]; then
 * app TRANSFER_START 00 TLVs  -> TRANSFER_ACK 02 (NACK 03 without an accepted PUT)
 * app FILE_DATA 0A            -> kept when it is the next chunk and its byte sum holds, else RETRY 05
 * app TRANSFER_COMPLETE 06 [byte sum 4] -> the file is stored and VERIFICATION_RESULT 0E 00, or 0E 02 (size)
 *                                / 0E 01 (sum) / 0E 05 (not writable) and nothing is stored
 * </pre>
 * Types: 01 image (jpg), 02 video (mp4, avi), 04 audio (mp3, wav), 00 other. Errors: 01 bad name, 03 busy.
 */
final class GlassesFileTransfer {
    private static final int CHUNK = 2048;

    private final java.util.function.Consumer<byte[]> link;
    private final File storage;
    private byte[] sending;
    private int nextChunk;
    /** The file a PUT was accepted for, its announced size and the bytes received of it (null before its start). */
    private String putName;
    private long putSize;
    private java.io.ByteArrayOutputStream receiving;
    private int receivedChunks;

    /** Serves the packets handed to {@link #onPacket}; its replies go out on the link (frames to the app). */
    GlassesFileTransfer(java.util.function.Consumer<byte[]> link, File storage) {
        this.link = link;
        this.storage = storage;
    }

    synchronized void onPacket(byte[] v) {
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
                putName = null;
                receiving = null;
                break;
            case 0x40:
                File f = file(v);
                send(0x41, f != null && f.delete() ? new byte[]{0} : new byte[]{1, 1});
                break;
            case 0x50:
                File sized = file(v);
                byte[] size = u32(sized == null ? 0 : (int) sized.length());
                send(0x51, sized == null ? new byte[]{1, 1} : new byte[]{0, 0, size[0], size[1], size[2], size[3]});
                break;
            case 0x20:
                put(v);
                break;
            case 0x00:
                if (putName == null) {
                    send(0x03, new byte[0]);
                    break;
                }
                receiving = new java.io.ByteArrayOutputStream();
                receivedChunks = 0;
                send(0x02, new byte[0]);
                break;
            case 0x0A:
                receiveChunk(v);
                break;
            case 0x06:
                complete(v);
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

    /** PUT [len][name][size 4][type]: accepted when nothing else is under way and the payload names a file. */
    private void put(byte[] v) {
        String name = name(v);
        if (sending != null || putName != null) {
            send(0x21, new byte[]{1, 3});
        } else if (name == null || v.length < 2 + (v[1] & 0xFF) + 4) {
            send(0x21, new byte[]{1, 1});
        } else {
            int at = 2 + (v[1] & 0xFF);
            putName = name;
            putSize = u32(v, at) & 0xFFFFFFFFL;
            send(0x21, new byte[]{0, 0, (byte) (CHUNK >> 8), (byte) CHUNK});
        }
    }

    /** FILE_DATA 0A [data][index 2][byte sum 4] of a PUT. */
    private void receiveChunk(byte[] v) {
        if (receiving == null || v.length < 8) {
            return;
        }
        int end = v.length - 6;
        int index = ((v[end] & 0xFF) << 8) | (v[end + 1] & 0xFF);
        int sum = u32(v, end + 2);
        if (index != receivedChunks) {
            return;
        }
        if (sum != sum(v, 1, end)) {
            send(0x05, new byte[0]);
            return;
        }
        receiving.write(v, 1, end - 1);
        receivedChunks++;
    }

    /** TRANSFER_COMPLETE 06 [byte sum of the file 4] of a PUT: check the file, store it, report the result. */
    private void complete(byte[] v) {
        if (receiving == null || v.length < 5) {
            return;
        }
        byte[] data = receiving.toByteArray();
        int sum = u32(v, 1);
        byte result = data.length != putSize ? (byte) 2 : sum != sum(data, 0, data.length) ? (byte) 1 : 0;
        if (result == 0) {
            try {
                Files.write(new File(storage, putName).toPath(), data);
            } catch (IOException e) {
                result = 5;
            }
        }
        putName = null;
        receiving = null;
        send(0x0E, new byte[]{result});
    }

    private void get(File f) {
        if (sending != null || putName != null) {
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
        String name = name(v);
        File f = name == null ? null : new File(storage, name);
        return f != null && f.isFile() ? f : null;
    }

    /** The file name (its last part) of a [len][name] payload, inside the storage folder; null if there is none. */
    private static String name(byte[] v) {
        if (v.length < 2 || v.length < 2 + (v[1] & 0xFF)) {
            return null;
        }
        String name = new File(new String(v, 2, v[1] & 0xFF, StandardCharsets.UTF_8)).getName();
        return name.isEmpty() || name.equals("..") ? null : name;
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

    /** The big-endian 32-bit number at {@code at}. */
    private static int u32(byte[] v, int at) {
        return ((v[at] & 0xFF) << 24) | ((v[at + 1] & 0xFF) << 16) | ((v[at + 2] & 0xFF) << 8) | (v[at + 3] & 0xFF);
    }

    private void send(int cmd, byte[] payload) {
        link.accept(GlassesFrames.p26(1, cmd, payload));
    }
}
