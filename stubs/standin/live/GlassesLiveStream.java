package standin.live;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the glasses' live stream (a device this machine lacks). On 127.0.0.1 it serves the three TCP
 * channels the app opens once the glasses report their address over BLE:
 * <ul>
 * <li>video (7150): JPEG frames cut into chunks, each a 16-byte little-endian header (magic D5 F0, flag, time,
 * seq, payload length, reserved) and a 5-byte chunk head (capture, frame id, end flag, chunk index from 1,
 * chunk count) before the chunk bytes;</li>
 * <li>audio (7140): 16-bit mono PCM at 16 kHz, 20 ms a frame, behind the same 16-byte header;</li>
 * <li>signal (7100): SIG frames (16-byte header, then opcode 4, status 1, flag 2, length 2); it answers
 * nothing to the phone's keep-alives and sends opcode 101 (shutter) when {@link #triggerShutter()} is called.</li>
 * </ul>
 * Frames are small coloured pictures made with code whose colour moves with the frame number.
 */
public final class GlassesLiveStream {
    public static final int SIGNAL_PORT = 7100;
    public static final int AUDIO_PORT = 7140;
    public static final int VIDEO_PORT = 7150;
    static final int CHUNK = 4000;

    private static GlassesLiveStream running;

    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> signalClients = new CopyOnWriteArrayList<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final AtomicInteger framesSent = new AtomicInteger();
    private volatile boolean stopped;

    private GlassesLiveStream() {
    }

    /** Starts the three channels once; later calls return the running stand-in. */
    public static synchronized GlassesLiveStream start() {
        if (running != null) return running;
        GlassesLiveStream s = new GlassesLiveStream();
        try {
            s.serve(VIDEO_PORT, s::sendVideo);
            s.serve(AUDIO_PORT, s::sendAudio);
            s.serve(SIGNAL_PORT, s::holdSignal);
        } catch (IOException e) {
            s.close();
            throw new IllegalStateException("glasses live stream stand-in failed to start", e);
        }
        running = s;
        return s;
    }

    public static synchronized void stop() {
        if (running != null) running.close();
        running = null;
    }

    /** Number of whole video frames sent so far. */
    public int getFramesSent() {
        return framesSent.get();
    }

    /** Sends the shutter event (opcode 101) on every open signal connection. */
    public void triggerShutter() {
        byte[] body = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).putInt(101).put((byte) 0)
                .putShort((short) 0).putShort((short) 0).array();
        byte[] frame = frame(body);
        for (Socket c : signalClients) {
            try {
                synchronized (c) {
                    c.getOutputStream().write(frame);
                    c.getOutputStream().flush();
                }
            } catch (IOException e) {
                signalClients.remove(c);
            }
        }
    }

    private interface Channel {
        void run(Socket s) throws IOException, InterruptedException;
    }

    private void serve(int port, Channel channel) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> {
                        try (Socket sock = s) {
                            channel.run(sock);
                        } catch (IOException | InterruptedException ignored) {
                            // the phone closed the channel
                        }
                    }, "standin-live-" + port + "-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-live-" + port);
        t.setDaemon(true);
        t.start();
    }

    private void sendVideo(Socket s) throws IOException, InterruptedException {
        drain(s);
        OutputStream out = s.getOutputStream();
        for (int id = 0; !stopped && !s.isClosed(); id = (id + 1) & 0xFF) {
            byte[] jpeg = picture(framesSent.get());
            int count = (jpeg.length + CHUNK - 1) / CHUNK;
            for (int i = 0; i < count; i++) {
                int from = i * CHUNK;
                int len = Math.min(CHUNK, jpeg.length - from);
                ByteBuffer p = ByteBuffer.allocate(5 + len);
                p.put((byte) 0).put((byte) id).put((byte) (i == count - 1 ? 1 : 0)).put((byte) (i + 1))
                        .put((byte) count).put(jpeg, from, len);
                out.write(frame(p.array()));
            }
            out.flush();
            framesSent.incrementAndGet();
            Thread.sleep(100);
        }
    }

    private void sendAudio(Socket s) throws IOException, InterruptedException {
        drain(s);
        OutputStream out = s.getOutputStream();
        int samples = 320;
        for (long n = 0; !stopped && !s.isClosed(); ) {
            ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < samples; i++, n++) pcm.putShort((short) (4000 * Math.sin(2 * Math.PI * 440 * n / 16000)));
            out.write(frame(pcm.array()));
            out.flush();
            Thread.sleep(20);
        }
    }

    private void holdSignal(Socket s) throws IOException {
        signalClients.add(s);
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[256];
            while (!stopped && in.read(buf) >= 0) {
                // keep-alives (opcode 2) need no answer
            }
        } finally {
            signalClients.remove(s);
        }
    }

    /** Reads and drops what the phone sends (heartbeats) so its writes never block. */
    private void drain(Socket s) {
        Thread t = new Thread(() -> {
            try {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[256];
                while (in.read(buf) >= 0) {
                    // heartbeat
                }
            } catch (IOException ignored) {
                // closed
            }
        }, "standin-live-drain");
        t.setDaemon(true);
        t.start();
    }

    private byte[] frame(byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0xF0D5).putShort((short) 0).putInt((int) System.currentTimeMillis())
                .putShort((short) seq.incrementAndGet()).putShort((short) payload.length).putInt(0).put(payload);
        return b.array();
    }

    private static byte[] picture(int n) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 240,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.getHSBColor((n % 60) / 60f, 0.6f, 0.9f));
            g.fillRect(0, 0, 320, 240);
            g.setColor(java.awt.Color.WHITE);
            g.fillRect((n * 8) % 320, 100, 40, 40);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close() {
        stopped = true;
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (Socket c : signalClients) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
