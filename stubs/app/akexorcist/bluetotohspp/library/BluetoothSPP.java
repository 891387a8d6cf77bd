/*
 * Runs one classic Bluetooth RFCOMM link, giving each phase its own daemon worker thread. listen
 * opens a server socket and accepts a peer, and connect dials a device. linkUp adopts the
 * resulting socket only while Service.state still matches the phase that produced it, then reads
 * until the link drops. Every state change goes through setState, which posts the state and
 * connection callbacks to the main looper. Once startService has been called, a failed dial or an
 * ended link falls back to listening, until stopService.
 */
package app.akexorcist.bluetotohspp.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Replacement for the BluetoothSPP library (not served by any registry here): one classic-Bluetooth RFCOMM link
 * (Serial Port Profile). The service listens for a peer (startService) and connects to one by address; the bytes
 * read from the link, chunk by chunk as they come, go to the data listener, and send() writes to it. State changes
 * and the listeners' callbacks are posted to the main thread.
 */
@SuppressLint("MissingPermission")
public class BluetoothSPP {

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    private static final String SERVICE_NAME = "BluetoothSPP";

    private final BluetoothAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener dataReceivedListener;
    private BluetoothConnectionListener connectionListener;
    private BluetoothStateListener stateListener;

    /** Set up by setupService; null while there is no service. */
    private Service service;
    private boolean isAndroid;

    public BluetoothSPP(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return service != null;
    }

    public void setupService() {
        if (service == null) {
            service = new Service();
        }
    }

    /** Starts listening for a peer of the given kind (an Android phone, or any other SPP device). */
    public void startService(boolean isAndroid) {
        setDeviceTarget(isAndroid);
        if (service != null) {
            service.listen();
        }
    }

    public void stopService() {
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    /** Chooses the peer kind, and so the service UUID, for the next listen and connect. */
    public void setDeviceTarget(boolean isAndroid) {
        this.isAndroid = isAndroid;
    }

    public int getServiceState() {
        return service != null ? service.state : BluetoothState.STATE_NONE;
    }

    /** Connects to the device that DeviceList picked. */
    public void connect(Intent data) {
        if (data != null) {
            connect(data.getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS));
        }
    }

    public void connect(String address) {
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            post(() -> {
                if (connectionListener != null) {
                    connectionListener.onDeviceConnectionFailed();
                }
            });
            return;
        }
        setupService();
        service.connect(adapter.getRemoteDevice(address));
    }

    /** Closes the current link; the service goes back to listening. */
    public void disconnect() {
        if (service != null) {
            service.closeLink();
        }
    }

    public String getConnectedDeviceAddress() {
        return service != null && service.state == BluetoothState.STATE_CONNECTED ? service.peerAddress : null;
    }

    public String getConnectedDeviceName() {
        return service != null && service.state == BluetoothState.STATE_CONNECTED ? service.peerName : null;
    }

    public void send(byte[] data, boolean crlf) {
        if (service == null || service.state != BluetoothState.STATE_CONNECTED) {
            return;
        }
        if (crlf) {
            byte[] line = Arrays.copyOf(data, data.length + 2);
            line[data.length] = '\r';
            line[data.length + 1] = '\n';
            data = line;
        }
        service.write(data);
    }

    public void send(String data, boolean crlf) {
        send(data.getBytes(StandardCharsets.UTF_8), crlf);
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataReceivedListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        stateListener = listener;
    }

    private UUID uuid() {
        return isAndroid ? BluetoothState.UUID_ANDROID_DEVICE : BluetoothState.UUID_OTHER_DEVICE;
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /** The link: a listening server socket, or a connecting or connected socket, each run on its own thread. */
    private class Service {
        volatile int state = BluetoothState.STATE_NONE;
        String peerAddress;
        String peerName;
        private BluetoothServerSocket serverSocket;
        private BluetoothSocket socket;
        private OutputStream out;
        private Thread worker;
        private boolean listening;

        synchronized void listen() {
            listening = true;
            if (state != BluetoothState.STATE_NONE || adapter == null) {
                return;
            }
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, uuid());
            } catch (IOException | SecurityException e) {
                return;
            }
            BluetoothServerSocket server = serverSocket;
            setState(BluetoothState.STATE_LISTEN);
            start(() -> {
                try {
                    BluetoothSocket accepted = server.accept();
                    linkUp(accepted, BluetoothState.STATE_LISTEN, accepted.getRemoteDevice());
                } catch (IOException e) {
                    // Closed by stop or connect.
                }
            });
        }

        synchronized void connect(BluetoothDevice device) {
            closeAll();
            setState(BluetoothState.STATE_CONNECTING);
            start(() -> {
                BluetoothSocket s = null;
                try {
                    adapter.cancelDiscovery();
                    s = device.createRfcommSocketToServiceRecord(uuid());
                    s.connect();
                } catch (IOException | SecurityException e) {
                    close(s);
                    synchronized (Service.this) {
                        if (state == BluetoothState.STATE_CONNECTING) {
                            setState(BluetoothState.STATE_NONE);
                            if (listening) {
                                listen();
                            }
                        }
                    }
                    return;
                }
                linkUp(s, BluetoothState.STATE_CONNECTING, device);
            });
        }

        /** The socket is up: remember the peer and read from it until it closes. */
        private void linkUp(BluetoothSocket s, int expectedState, BluetoothDevice device) {
            InputStream in;
            synchronized (this) {
                if (state != expectedState) {
                    close(s);
                    return;
                }
                try {
                    in = s.getInputStream();
                    out = s.getOutputStream();
                } catch (IOException e) {
                    close(s);
                    setState(BluetoothState.STATE_NONE);
                    return;
                }
                if (serverSocket != null) {
                    close(serverSocket);
                    serverSocket = null;
                }
                socket = s;
                peerAddress = device != null ? device.getAddress() : "";
                try {
                    peerName = device != null && device.getName() != null ? device.getName() : "";
                } catch (SecurityException e) {
                    peerName = "";
                }
                setState(BluetoothState.STATE_CONNECTED);
            }
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    // The library collects the stream into lines and reports one message per line;
                    // this stub reports each chunk as it is read (up to 1024 bytes), so a line can
                    // arrive split or several lines together, with their line ends kept.
                    int n = in.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    if (n > 0) {
                        byte[] chunk = Arrays.copyOf(buffer, n);
                        post(() -> {
                            if (dataReceivedListener != null) {
                                dataReceivedListener.onDataReceived(chunk, new String(chunk, StandardCharsets.UTF_8));
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // The link is gone (closed here or by the peer).
            }
            synchronized (this) {
                if (socket == s) {
                    close(s);
                    socket = null;
                    out = null;
                    setState(BluetoothState.STATE_NONE);
                    if (listening) {
                        listen();
                    }
                }
            }
        }

        void write(byte[] data) {
            OutputStream o = out;
            if (o == null) {
                return;
            }
            try {
                o.write(data);
                o.flush();
            } catch (IOException e) {
                closeLink();
            }
        }

        /** Ends the current link (the reader thread then reports it and listens again). */
        synchronized void closeLink() {
            if (socket != null) {
                BluetoothSocket s = socket;
                socket = null;
                out = null;
                close(s);
                interruptWorker();
                setState(BluetoothState.STATE_NONE);
                if (listening) {
                    listen();
                }
            }
        }

        synchronized void stop() {
            listening = false;
            closeAll();
            setState(BluetoothState.STATE_NONE);
        }

        private void closeAll() {
            if (serverSocket != null) {
                close(serverSocket);
                serverSocket = null;
            }
            if (socket != null) {
                close(socket);
                socket = null;
                out = null;
            }
            interruptWorker();
        }

        private void start(Runnable r) {
            worker = new Thread(r, "BluetoothSPP");
            worker.setDaemon(true);
            worker.start();
        }

        /** A blocked read or accept ends with the interrupt too (needed where closing does not wake it). */
        private void interruptWorker() {
            if (worker != null && worker != Thread.currentThread()) {
                worker.interrupt();
            }
            worker = null;
        }

        private void setState(int newState) {
            int old = state;
            if (old == newState) {
                return;
            }
            state = newState;
            String name = peerName;
            String address = peerAddress;
            post(() -> {
                if (stateListener != null) {
                    stateListener.onServiceStateChanged(newState);
                }
                if (connectionListener == null) {
                    return;
                }
                if (newState == BluetoothState.STATE_CONNECTED) {
                    connectionListener.onDeviceConnected(name, address);
                } else if (old == BluetoothState.STATE_CONNECTED) {
                    connectionListener.onDeviceDisconnected();
                } else if (old == BluetoothState.STATE_CONNECTING) {
                    connectionListener.onDeviceConnectionFailed();
                }
            });
        }

        private void close(java.io.Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }
}
