/*
 * Keeps one shared manager around a lazily created BluetoothSPP serial connection. getSPP builds
 * the connection on first use, starts its service if needed and attaches the inner listeners;
 * connect, disconnect, write and isConnected all go through it. Each received packet is logged,
 * passed to ReceiveData with the connected device address, and then passed to the optional
 * raw-data listener. Connection events go to the optional state listener. onDestroy stops the
 * service and drops both the connection and the shared instance, so the next getInstance call
 * builds everything from scratch.
 */
package com.fenrozo.smartwatch.app.bluetooth;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import app.akexorcist.bluetotohspp.library.BluetoothState;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ReceiveData;
import com.fenrozo.smartwatch.app.logging.AppLog;
import com.fenrozo.smartwatch.app.logging.ProtocolWireLog;

public class SPPManager {
    private final String tag = "SPPMannager";
    /**
     * Set by getInstance and cleared by onDestroy; the constructor is public, so other instances
     * can still exist beside it.
     */
    private static SPPManager instance;
    private BluetoothSPP spp;
    private ConnectionListener connectionListener;
    private OnConnectionStateListener connectionStateListener;
    private DataReceivedListener dataReceivedListener;
    private OnRawDataListener rawDataListener;
    private ServiceStateListener stateListener = new ServiceStateListener();

    public SPPManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create a separate instance.
     */
    public static synchronized SPPManager getInstance() {
        if (instance == null){
            instance = new SPPManager();
        }
        return instance;
    }

    public void clearConnectionStateListener() {
        connectionStateListener = null;
    }

    public void clearRawDataListener() {
        rawDataListener = null;
    }

    public void connect(String address) {
        getSPP().connect(address);
    }

    public void disconnect(){
        getSPP().disconnect();
    }

    /**
     * The service is set up and started only when it is not already available, and the listeners
     * are attached to each newly built connection.
     */
    public BluetoothSPP getSPP() {
        if (spp == null) {
            dataReceivedListener = new DataReceivedListener();
            connectionListener = new ConnectionListener();
            spp = new BluetoothSPP(Utils.getApp());
            if (!spp.isServiceAvailable()) {
                spp.setupService();
                spp.startService(false);
            }
            spp.setOnDataReceivedListener(dataReceivedListener);
            spp.setBluetoothConnectionListener(connectionListener);
            spp.setBluetoothStateListener(stateListener);
            spp.setDeviceTarget(false);
        }
        return spp;
    }

    public boolean isConnected() {
        // 3 is the connected service state
        return SPPManager.getInstance().getSPP().getServiceState() == BluetoothState.STATE_CONNECTED;
    }

    /**
     * The listeners are cleared before disconnecting, so callers are not told about the disconnect
     * this call causes. The later getSPP() calls reuse the same connection because spp is still
     * set until the end.
     */
    public void onDestroy() {
        rawDataListener = null;
        connectionStateListener = null;
        getSPP().disconnect();
        getSPP().stopService();
        getSPP().setBluetoothConnectionListener(null);
        getSPP().setOnDataReceivedListener(null);
        getSPP().setBluetoothStateListener(null);
        spp = null;
        instance = null;
    }

    public void setConnectionStateListener(OnConnectionStateListener listener) {
        connectionStateListener = listener;
    }

    public void setRawDataListener(OnRawDataListener listener) {
        rawDataListener = listener;
    }

    /**
     * Synchronized so that concurrent writes do not interleave their logging and sending. The data
     * is sent as raw bytes, with no line ending added.
     */
    public synchronized void write(byte[] data) {
        // Full hex dumps are logged only when wire hex logging is on; otherwise only a summary is
        // logged, which keeps normal logs short.
        if (ProtocolWireLog.isWireHexEnabled()) {
            AppLog.v("SPPMannager", "write data:" + ConvertUtils.bytes2HexString(data));
        } else {
            AppLog.d("SPPMannager", "write " + ProtocolWireLog.bytesSummary(data));
        }
        getSPP().send(data, false);
    }

    /**
     * Passes each connection event on to the registered state listener, and does nothing more when
     * none is set.
     */
    private class ConnectionListener implements BluetoothSPP.BluetoothConnectionListener {

        @Override
        public void onDeviceConnected(String name, String address) {
            AppLog.i(tag, "onDeviceConnected:" + name);
            if (connectionStateListener != null)
                connectionStateListener.onDeviceConnected(name, address);
        }

        @Override
        public void onDeviceConnectionFailed() {
            AppLog.i(tag, "onDeviceConnectionFailed");
            if (connectionStateListener != null){
                connectionStateListener.onDeviceConnectionFailed();
            }
        }

        @Override
        public void onDeviceDisconnected() {
            AppLog.i(tag, "onDeviceDisconnected");
            if (connectionStateListener != null) {
                connectionStateListener.onDeviceDisconnected();
            }
        }
    }

    /**
     * The packet is captured as final so that the anonymous OnGetData can return it when
     * ReceiveData asks for it.
     */
    private class DataReceivedListener implements BluetoothSPP.OnDataReceivedListener {
        @Override
        public void onDataReceived(final byte[] data, String message) {
            if (ProtocolWireLog.isWireHexEnabled()) {
                AppLog.v("SPPMannager", "onDataReceived:" + ConvertUtils.bytes2HexString(data));
            } else {
                AppLog.d("SPPMannager", "onDataReceived " + ProtocolWireLog.bytesSummary(data));
            }
            // The protocol layer receives each packet before the raw listener does, together with
            // the address of the device it came from.
            ReceiveData.getInstance().setOnData(new ReceiveData.OnGetData() {
                @Override
                public byte[] onResultValue() {
                    return data;
                }

                @Override
                public void onAckDataCallBack(byte[] ackData) {

                }
            }, getSPP().getConnectedDeviceAddress());

            if (rawDataListener != null)
                rawDataListener.onDataReceived(data);
        }
    }

    /**
     * Only logs service state changes; connection status is read through isConnected instead.
     */
    private class ServiceStateListener implements BluetoothSPP.BluetoothStateListener {
        @Override
        public void onServiceStateChanged(int state) {
            AppLog.i(tag, "onServiceStateChanged:" + state);
        }
    }

    public interface OnConnectionStateListener {
        void onDeviceConnected(String name, String address);

        void onDeviceConnectionFailed();

        void onDeviceDisconnected();
    }

    public interface OnRawDataListener {
        void onDataReceived(byte[] data);
    }
}
