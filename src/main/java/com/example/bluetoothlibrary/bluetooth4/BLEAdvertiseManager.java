/*
 * Runs the device as a BLE peripheral: it advertises through BluetoothLeAdvertiser and hosts a
 * GATT server that answers a connected central's reads and writes. initBluetooth must run first.
 * It fetches the adapter, manager and advertiser from SystemBleCheck and, when an advertiser
 * exists, builds both callbacks and opens the GATT server. startAdvertising turns an AdSetting and
 * an AdDataModel into platform settings and data, and reports the outcome through the stored
 * AdvertiseStateListener. startBLEServer registers one primary service with a notify
 * characteristic and a write characteristic, and each client write is answered and then sent back
 * as a notification on the notify characteristic.
 */
package com.example.bluetoothlibrary.bluetooth4;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.example.bluetoothlibrary.utils.LogUtil;
import com.example.bluetoothlibrary.utils.TypeConversion;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * A single process-wide instance reached through getInstance. initBluetooth and startBLEServer
 * fill its fields, and the platform callbacks read them.
 */
public class BLEAdvertiseManager implements IBLEAdvertiseManager {
    private static final String TAG = "BLEAdvertiseManager";

    /**
     * Kept so that startAdvertising and startBLEServer can rerun initBluetooth later with the same
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    //GATT 用于操作各个蓝牙设备之间相互通信的ATT数据的协议，通常称协议层为GATT层，而操作这些传送数据的规范称为GATT规范。
    // 这就像我们TCP/IP网络中的网络层和网络规范一样。为了更有效的操作这些数据，蓝牙设备将需要传送的数据分组为一个个协议，
    // 这个协议被称为服务（Service）和特征（Characteristic）。
    private BluetoothGattServer gattServer;
    /**
     * Built in createGattServerCallback and passed to openGattServer; each of its request handlers
     * replies through gattServer.
     */
    private BluetoothGattServerCallback gattServerCallback;
    /**
     * Created by startBLEServer. notifyReceivedData sets its value and notifies through it, so
     * startBLEServer must have run before the first client write arrives.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattService gattService;

    //Bluetooth Peripheral Devices 的 工具类(作为广播端才生效)
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    //BLE广播返回的状态
    private AdvertiseCallback advertiseCallback;
    //监听
    private AdvertiseStateListener stateListener;

    //管理本机蓝牙的类
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    //蓝牙检查
    private SystemBleCheck bleCheck;
    /**
     * Milliseconds copied from AdSetting in buildAdvertiseSettings. onStartSuccess reads this
     * field, not its own local of the same name, which exists only inside its if block, to
     * schedule advertiseStopTask.
     */
    private int timeout;//为了监听 广播有效时长

    /**
     * The no-argument constructor binds it to the looper of the thread that first loads the
     * singleton. It is used only for postDelayed and removeCallbacks, never to handle messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    //广播结束的任务
    private Runnable advertiseStopTask = new Runnable() {
        // Only logs and notifies the listener of the end time; it does not call stopAdvertising.
        // It is posted timeout milliseconds after a successful start, the same duration handed to
        // the platform.
        @Override
        public void run() {
            String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.showLogW(TAG, "广播已结束：" + endTime);
            if (stateListener != null) {
                stateListener.onStopAdvertise(endTime);
            }
        }
    };

    //创建广播配置
    private AdvertiseSettings buildAdvertiseSettings(AdSetting adSetting) {
        // Kept as a side effect so the success callback schedules the end report with the same
        // duration the platform received; 0 means no end report is posted.
        timeout = adSetting.getTimeout();
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(adSetting.getAdvertiseMode());//广播方式
        builder.setConnectable(adSetting.isConnectable());// 连接型
        builder.setTimeout(adSetting.getTimeout());//广播时长
        builder.setTxPowerLevel(adSetting.getTxPowerLevel());//广播强度
        return builder.build();
    }

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static BLEAdvertiseManager instance = new BLEAdvertiseManager();
    }

    public static BLEAdvertiseManager getInstance() {
        return BLEAdvertiseManager.SingletonHolder.instance;
    }

    //创建广播数据
    private AdvertiseData buildAdvertiseData(AdDataModel adDataModel) {
        // Entries of type 0 become manufacturer data keyed by a hex id, entries of type 1 become
        // service data keyed by a UUID string, and any other type is skipped. A null or empty list
        // leaves only the device-name and TX-power flags.
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        //添加厂商数据和服务数据
        if (adDataModel.getAdDataList() != null && adDataModel.getAdDataList().size() > 0) {
            for (AdDataModel.AdData adData : adDataModel.getAdDataList()) {
                if (adData.getType() == 0) {//添加广播厂商数据
                    // The id is parsed as base 16, so "1A2B" becomes 6699. A non-hex id throws
                    // NumberFormatException out of startAdvertising.
                    int id = Integer.parseInt(adData.getId(), 16);
                    byte[] bytes = TypeConversion.hexString2Bytes(adData.getData());
                    builder.addManufacturerData(id, bytes);
                } else if (adData.getType() == 1) {//添加广播服务数据
                    // ParcelUuid.fromString needs full UUID text; a malformed id throws
                    // IllegalArgumentException.
                    builder.addServiceData(ParcelUuid.fromString(adData.getId())/*服务*/,
                            TypeConversion.hexString2Bytes(adData.getData())/*服务的数据*/);
                }
            }
        }
        builder.setIncludeDeviceName(adDataModel.isIncludeDeviceName());//是否包含设备名
        builder.setIncludeTxPowerLevel(adDataModel.isIncludeTxPowerLevel());//是否包含发射器强度
        return builder.build();
    }

    //广播状态监听，广播开启成功或失败时回调
    private void createAdvertiseCallback() {
        // Rebuilt on each initBluetooth call. startAdvertising and stopAdvertising pass this same
        // object so the platform can match the stop to the start.
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                String msg = "ble广播打开失败！errorCode = " + errorCode;
                LogUtil.showLogE(TAG, msg);
                // Codes 1 to 5 each append their own explanation to msg. Any other code leaves
                // only the number, and the listener is told in every case.
                if (errorCode == 4) {
                    LogUtil.showLogE(TAG, "由于内部错误操作失败");
                    msg += "由于内部错误操作失败";
                } else if (errorCode == 3) {
                    LogUtil.showLogE(TAG, "正在连接的，无法再次连接");
                    msg += "正在连接的，无法再次连接";
                } else if (errorCode == 1) {
                    LogUtil.showLogE(TAG, "广播开启错误，数据大于31字节");
                    msg += "广播开启错误，数据大于31字节";
                } else if (errorCode == 5) {
                    LogUtil.showLogE(TAG, "在这个平台上不支持此功能");
                    msg += "在这个平台上不支持此功能";
                } else if (errorCode == 2) {
                    LogUtil.showLogE(TAG, "广播广播泄露");
                    msg += "广播广播泄露";
                }
                if (stateListener != null) {
                    stateListener.onStartFailure(msg);
                }
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                String msg;
                if (settingsInEffect != null) {
                    int mode = settingsInEffect.getMode();//广播 模式
                    int txPowerLevel = settingsInEffect.getTxPowerLevel();//广播强度
                    boolean connectable = settingsInEffect.isConnectable();//是否可以连接
                    int timeout = settingsInEffect.getTimeout();//广播时长
                    msg = "ble广播打开成功！\n 广播模式 = " + mode + "\n,信号强度 = " + txPowerLevel + "\n,广播可否连接 = " + connectable + "\n,广播时间 = " + timeout + "ms";
                    LogUtil.showLogW(TAG, msg);
                    if (stateListener != null) {
                        stateListener.onStartSuccess(msg);
                    }
                } else {
                    LogUtil.showLogE(TAG, "onStartSuccess()-->settingsInEffect == null");
                    msg = "ble广播打开成功！但广播设置AdvertiseSettings == null";
                    if (stateListener != null) {
                        stateListener.onStartSuccess(msg);
                    }
                }
                // After either branch the start time is logged and reported through
                // onStartAdvertise.
                String broadcastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                LogUtil.showLogW(TAG, "广播已开始：" + broadcastTime);
                // Uses the field, not the local above. With a timeout of 30000, the end report
                // follows 30 seconds after this callback; 0 means no time limit, so nothing is
                // posted.
                if (timeout != 0) {
                    //广播结束任务
                    handler.postDelayed(advertiseStopTask, timeout);
                }
                if (stateListener != null) {
                    stateListener.onStartAdvertise(broadcastTime);
                }
            }
        };
    }

    /**
     * 创建GATT服务端回调
     */
    private void createGattServerCallback() {
        // Read and write requests are answered with GATT_SUCCESS through gattServer. Connection,
        // execute-write, MTU, notification and service events are only logged.
        gattServerCallback = new BluetoothGattServerCallback() {
            /**
             *  作为服务端给客户端返回一个数据
             */
            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                Log.w(TAG, String.format("BLE服务器端--发送数据：device name = %s, address = %s", device.getName(), device.getAddress()));
                Log.w(TAG, String.format("BLE服务器端--发送数据：requestId = %s, offset = %s", requestId, offset));
                byte[] readValue = characteristic.getValue();
                // Serves long reads in pieces: with a 10-byte value and offset 4 the reply is
                // bytes 4 to 9. An offset of 10 or more yields an empty array, and a null value is
                // sent as null.
                if (readValue != null && offset > 0) {
                    readValue = offset < readValue.length ? Arrays.copyOfRange(readValue, offset, readValue.length) : new byte[0];
                }
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, readValue);
            }

            /**
             *  作为服务端接收客户端发送过来的数据
             */
            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                // Every write, to any characteristic, is answered with the same bytes and offset
                // and then passed to notifyReceivedData. The bytes are not stored in the
                // characteristic itself.
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                Log.w(TAG, String.format("BLE服务器端--接收数据：device name = %s, address = %s", device.getName(), device.getAddress()));
                Log.w(TAG, String.format("BLE服务器端--接收数据：requestId = %s, preparedWrite=%s, responseNeeded=%s, offset=%s, value=%s", requestId, preparedWrite, responseNeeded, offset, value.toString()));
                //回应客户端的写请求
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                notifyReceivedData(value, device, requestId, characteristic);
            }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                super.onConnectionStateChange(device, status, newState);
                // Connection changes are only logged; no per-device state is kept.
                if (newState == BluetoothGattServer.STATE_CONNECTED) {//设备连接
                    Log.w(TAG, String.format("BLE服务器端--已连接：device name = %s, address = %s", device.getName(), device.getAddress()));
                    Log.w(TAG, String.format("BLE服务器端--已连接：status = %s, newState =%s ", status, newState));
                } else if (newState == BluetoothGattServer.STATE_DISCONNECTED) {//设备断开连接
                    Log.w(TAG, String.format("BLE服务器端--已断开：device name = %s, address = %s", device.getName(), device.getAddress()));
                    Log.w(TAG, String.format("BLE服务器端--已断开：status = %s, newState =%s ", status, newState));
                }
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
                super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                Log.w(TAG, String.format("BLE服务器端--发送描述符：device name = %s, address = %s", device.getName(), device.getAddress()));
                Log.w(TAG, String.format("BLE服务器端--发送描述符：requestId = %s", requestId));
                // Descriptor reads succeed with no value, whatever the descriptor holds.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);

            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                Log.w(TAG, String.format("BLE服务器端--接收描述符：device name = %s, address = %s", device.getName(), device.getAddress()));
                Log.w(TAG, String.format("BLE服务器端--接收描述符：requestId = %s, preparedWrite = %s, responseNeeded = %s, offset = %s, value = %s,", requestId, preparedWrite, responseNeeded, offset, value.toString()));
                // Descriptor writes are acknowledged by echoing the value; the descriptor itself
                // is not updated here.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }

            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                super.onExecuteWrite(device, requestId, execute);
                Log.w(TAG, String.format("BLE服务器端--执行写操作：device name = %s,requestId = %s", device.getName(), requestId));

            }

            @Override
            public void onMtuChanged(BluetoothDevice device, int mtu) {
                super.onMtuChanged(device, mtu);
                Log.w(TAG, String.format("BLE服务器端--MTU已更改：device name = %s, mtu = %s", device.getName(), mtu));
            }

            @Override
            public void onNotificationSent(BluetoothDevice device, int status) {
                super.onNotificationSent(device, status);
                Log.w(TAG, String.format("BLE服务器端--发送通知或指示：device name = %s, address = %s", device.getName(), device.getAddress()));
                Log.w(TAG, String.format("BLE服务器端--发送通知或指示：status = %s", status));

            }

            // The PHY callbacks only defer to the base class.
            @Override
            public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
                super.onPhyRead(device, txPhy, rxPhy, status);
            }

            @Override
            public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(device, txPhy, rxPhy, status);
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
                super.onServiceAdded(status, service);
                Log.w(TAG, String.format("BLE服务器端--已添加服务：status = %s", status));
            }
        };
    }

    /**
     * 服务端回应客户端收到的数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void notifyReceivedData(byte[] responseData, BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic) {
        // The received bytes are turned into hex text, FFFFFFFF is appended, and the result is
        // converted back and set on notifyCharacteristic. It is then sent only to the writing
        // device. The false argument requests a notification, which the client does not confirm,
        // rather than an indication.
        Log.w(TAG, String.format("BLE服务器端--接收数据回应客户端：device name = %s, address = %s", device.getName(), device.getAddress()));
        Log.w(TAG, String.format("BLE服务器端--接收数据回应客户端：requestId = %s", requestId));
        String receivedData = TypeConversion.bytes2HexString(responseData);
        Log.w(TAG, "4.收到：" + receivedData);
        String data = receivedData + "FFFFFFFF";
        //1.回复通知
        notifyCharacteristic.setValue(TypeConversion.hexString2Bytes(data));
        //2.不需要确认
        gattServer.notifyCharacteristicChanged(device, notifyCharacteristic, false);
        Log.i(TAG, "4.响应：" + data);
    }

    @Override
    public boolean getBluetoothState() {
        // Null until initBluetooth has run, and in that case Bluetooth is reported as off.
        if (bluetoothAdapter == null) {
            LogUtil.showLogE(TAG, "getBluetoothState-->bluetooth4Adapter == null");
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    @Override
    public void initBluetooth(Context context) {
        // May run more than once: both callbacks are rebuilt, and an earlier GATT server is closed
        // before a new one is opened.
        this.context = context;
        bleCheck = SystemBleCheck.getInstance();
        bleCheck.initBle(this.context);
        bluetoothManager = bleCheck.bluetoothManager;
        bluetoothAdapter = bleCheck.bluetooth4Adapter;
        // Without an advertiser, neither callback nor the GATT server is created. startAdvertising
        // then returns early, and startBLEServer cannot register its service until a later call
        // finds an advertiser.
        if (bleCheck.checkBleAdvertiser() == null) {//不支持广播
            LogUtil.showLogE(TAG, "当前设备不支持BLE蓝牙外围模式--作为从设备通讯");
        } else {
            //创建广播的
            bluetoothLeAdvertiser = bleCheck.checkBleAdvertiser();
            if (bluetoothLeAdvertiser != null) {
                //创建广播的回调
                createAdvertiseCallback();
            }
            //创建GATT服务端，用来监听客户端和回调数据
            createGattServerCallback();
            if (bluetoothManager != null) {
                // Closing first leaves only one server open when initBluetooth is repeated.
                if (gattServer != null)
                    gattServer.close();
                gattServer = bluetoothManager.openGattServer(this.context, gattServerCallback);
            }
        }
        // Reached on every path, including when advertising is unsupported.
        bleCheck.openBluetooth(this.context, false);
    }

    @Override
    public void startAdvertising(AdSetting adSetting, AdDataModel adDataModel, AdvertiseStateListener stateListener) {
        // Bluetooth may have been off at initBluetooth, which then got no advertiser and no GATT
        // server; they are requested again once it is on.
        if (bluetoothLeAdvertiser == null && getBluetoothState()) {
            initBluetooth(context);
        }
        // Returns without telling the listener, unlike the Bluetooth-off case below, which calls
        // onStartFailure.
        if (bluetoothLeAdvertiser == null) {
            LogUtil.showLogE(TAG, "startAdvertising()-->bluetoothLeAdvertiser == null");
            return;
        }
        //检查 蓝牙开关是否开启
        if (!getBluetoothState()) {
            LogUtil.showLogE(TAG, "startAdvertising()-->当前蓝牙状态未开启");
            if (stateListener != null) {
                stateListener.onStartFailure("当前蓝牙已关闭!");
            }
            return;
        }
        //1. 广播配置
        if (adSetting == null) {
            // A null setting, or null data below, also returns with only a log entry.
            LogUtil.showLogE(TAG, "startAdvertising()-->adSetting == null");
            return;
        }
        //2. 设置广播数据
        if (adDataModel == null) {
            LogUtil.showLogE(TAG, "startAdvertising()-->adData == null");
            return;
        }
        // Building can throw for a malformed manufacturer id or service UUID in adDataModel before
        // the platform is called.
        AdvertiseSettings advertiseSettings = buildAdvertiseSettings(adSetting);
        AdvertiseData advertiseData = buildAdvertiseData(adDataModel);
        if (advertiseSettings == null) {
            LogUtil.showLogE(TAG, "startAdvertising()-->advertiseSettings == null");
            return;
        }
        if (advertiseData == null) {
            LogUtil.showLogE(TAG, "startAdvertising()-->advertiseData == null");
            return;
        }
        // A null listener keeps the one stored by an earlier call, so later callbacks still reach
        // it.
        if (stateListener != null) {
            this.stateListener = stateListener;
        }
        // The result arrives asynchronously in advertiseCallback, not as a return value.
        bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
    }

    /**
     * 创建GATT服务，让服务端能被连接
     *
     * @param serviceUUID
     * @param notifyUUID
     * @param writeUUID
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startBLEServer(final String serviceUUID/**服务的UUID*/
            , String notifyUUID/**通知的UUID*/
            , String writeUUID/**写的UUID */) {

        // Each string must be full UUID text. UUID.fromString throws IllegalArgumentException
        // otherwise, before any field is changed.
        UUID service_UUID = UUID.fromString(serviceUUID);

        UUID notify_UUID = UUID.fromString(notifyUUID);

        UUID write_UUID = UUID.fromString(writeUUID);
        //创建指定一个uuid和权限的GATT服务
        gattService = new BluetoothGattService(service_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // 定义通知
        notifyCharacteristic = new BluetoothGattCharacteristic(notify_UUID, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Readable and notifiable with read permission. Its value starts unset, so a read before
        // the first client write returns null; only notifyReceivedData fills it.
        gattService.addCharacteristic(notifyCharacteristic);
        //定义可写蓝牙
        writeCharacteristic = new BluetoothGattCharacteristic(write_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Write-only characteristic; client writes to it are handled in
        // onCharacteristicWriteRequest.
        gattService.addCharacteristic(writeCharacteristic);

        // As in startAdvertising: requested again when Bluetooth was off at initBluetooth.
        if (bluetoothLeAdvertiser == null && getBluetoothState()) {
            initBluetooth(context);
        }
        // Without a GATT server the service is still built and stored but not registered, so
        // clients cannot discover it. The outcome of addService arrives in onServiceAdded.
        if (gattServer != null)
            gattServer.addService(gattService);
    }

    @Override
    public void stopAdvertising() {
        // Before initBluetooth has found an advertiser there is nothing to stop.
        if (bluetoothLeAdvertiser == null) {
            LogUtil.showLogE(TAG, "stopAdvertising()-->bluetoothLeAdvertiser == null");
            return;
        }
        bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        // Removing the pending task means an early stop produces no later onStopAdvertise report.
        handler.removeCallbacks(advertiseStopTask);
    }
}
