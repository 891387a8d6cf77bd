/*
 * Wraps a Java-WebSocket client as a Connection. connect builds the socket, forwards its callbacks
 * to one ConnectionListener, and waits up to ten seconds for the handshake. The socket exists only
 * after connect, so sendText and sendBinary need connect to have run first. A status field tracks
 * the socket's lifecycle: the callbacks, connect and setStatus all write it.
 */
package com.aliyun.tongyi.dashscope.common.transport.javawebsocket;

import android.util.Log;

import com.aliyun.tongyi.dashscope.common.transport.Connection;
import com.aliyun.tongyi.dashscope.common.transport.ConnectionListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A {@link Connection} over Java-WebSocket; wss URIs use the JVM's default TLS context. */
public class JWebSocketClient implements Connection {
    private static final String TAG = "JWebSocketClient";
    private static final int CONNECT_TIMEOUT_SECONDS = 10;

    public enum WebsocketStatus {
        STATUS_INIT, STATUS_CONNECTED, STATUS_STOP, STATUS_FAILED, STATUS_CLOSED
    }

    private final URI uri;
    private final Map<String, String> headers;
    /**
     * Volatile because the socket's callbacks write it on another thread, while callers read it
     * through getStatus.
     */
    private volatile WebsocketStatus status = WebsocketStatus.STATUS_INIT;
    private WebSocketClient socket;

    public JWebSocketClient(URI uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    /** Opens the socket and blocks until it is open; null when it could not be opened. */
    public Connection connect(final ConnectionListener listener) {
        socket = new WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                status = WebsocketStatus.STATUS_CONNECTED;
                listener.onOpen();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                listener.onMessage(bytes);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A close that follows an error keeps FAILED instead of turning it into CLOSED, so
                // the failure stays visible.
                if (status != WebsocketStatus.STATUS_FAILED) {
                    status = WebsocketStatus.STATUS_CLOSED;
                }
                // A null reason becomes an empty string, so listeners never receive null.
                listener.onClose(code, reason == null ? "" : reason);
            }

            @Override
            public void onError(Exception ex) {
                status = WebsocketStatus.STATUS_FAILED;
                listener.onError(ex);
            }
        };
        try {
            // False on a timeout or failed handshake, in which case it falls through to the
            // failure path below.
            if (socket.connectBlocking(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return this;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The connect then counts as
            // failed.
            Thread.currentThread().interrupt();
        }
        Log.e(TAG, "connect failed: " + uri);
        status = WebsocketStatus.STATUS_FAILED;
        return null;
    }

    public WebsocketStatus getStatus() {
        return status;
    }

    public void setStatus(WebsocketStatus status) {
        this.status = status;
    }

    /**
     * Safe to call before connect. The listener's onClose reports the result.
     */
    public void shutdown() {
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void sendText(String text) {
        socket.send(text);
    }

    @Override
    public void sendBinary(byte[] data) {
        socket.send(data);
    }
}
