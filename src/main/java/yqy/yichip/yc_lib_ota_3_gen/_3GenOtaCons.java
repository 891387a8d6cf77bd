/*
 * Holds the constants shared by the OTA flow: the two upgrade types and the GATT UUID set for
 * each, timeouts in milliseconds, status codes for each request and response step of the upgrade
 * protocol, and the message ids a Handler uses for those steps. getUUIDArray is the only method;
 * it turns an upgrade type into its three UUID strings.
 */
package yqy.yichip.yc_lib_ota_3_gen;

public class _3GenOtaCons {

    /**
     * OTA升级方向标识 - BLE patch Mode
     * */
    public static final int OTA_TYPE_PATCH_BLE = 0;
    /**
     * OTA升级方向标识 - BLE headset Mode
     * */
    public static final int OTA_TYPE_HEADSET_BLE = 1;

    /**
     * 扫描超时时间
     * */
    public static final long SCAN_OUT_TIME = 5 * 1000;
    /**
     * Gatt连接超时时间
     * */
    public static final long CONNECT_OUT_TIME = 20 * 1000;
    /**
     * Repo 响应信息超时时间
     * */
    public static final long REPO_OUT_TIME = 10 * 1000;

    /**
     * 协议特征id
     * */
    private static final String DEVICE_PATCH_UPGRADE_SERVER_UUID = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    /**
     * Write and notify characteristics for the patch service above; the headset set below follows
     * the same three-part layout.
     */
    private static final String DEVICE_PATCH_UPGRADE_WRITE_UUID = "49535343-1e4d-4bd9-ba61-23c647249616";
    private static final String DEVICE_PATCH_UPGRADE_READ_NOTIFY_UUID = "49535343-8841-43f4-a8d4-ecbe34729bb3";

    private static final String DEVICE_HEADSET_UPGRADE_SERVER_UUID = "0000ffff-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_HEADSET_UPGRADE_WRITE_UUID = "0000ff11-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_HEADSET_UPGRADE_READ_NOTIFY_UUID = "0000ff22-0000-1000-8000-00805f9b34fb";

    /**
     * 获取当前升级方向id数组
     * @param type OTA_TYPE_PATCH_BLE | OTA_TYPE_HEADSET_BLE
     *  定位到具体哪种升级方向
     * @return String[]
     * */
    static public String[] getUUIDArray(int type) {

        // Any type other than the two OTA_TYPE values leaves this null, so callers must check
        // before indexing.
        String[] result = null;
        if (type == OTA_TYPE_PATCH_BLE){
            // The order is fixed for both types: index 0 is the service, 1 the write
            // characteristic, and 2 the notify characteristic.
            result = new String[]{
                    DEVICE_PATCH_UPGRADE_SERVER_UUID,
                    DEVICE_PATCH_UPGRADE_WRITE_UUID,
                    DEVICE_PATCH_UPGRADE_READ_NOTIFY_UUID,
            };
        }else if(type == OTA_TYPE_HEADSET_BLE) {
            result = new String[]{
                    DEVICE_HEADSET_UPGRADE_SERVER_UUID,
                    DEVICE_HEADSET_UPGRADE_WRITE_UUID,
                    DEVICE_HEADSET_UPGRADE_READ_NOTIFY_UUID,
            };
        }



        return result;
    }

    /**
     * BLE is true and BT3 false, so the two names cover both values of one boolean link-type flag.
     */
    public static final boolean BLE = true;
    public static final boolean BT3 = false;

    public static final int FLASH_CHECKSUM_NORMAL = 1;
    public static final int FLASH_CHECKSUM_BEEP = 2;
    public static final int FLASH_CHECKSUM_OTA = 0;

    /**
     * status for condition store current step
     *  当前步骤，所携带启动条件的状态信息
     * */
    public static final int STATUS_CMD_INIT = 0xFF;

    /**
     * Each response code is its request code plus one, for example 0x10 to 0x11 and 0x90 to 0x91,
     * so within each pair the request is even and the response odd.
     */
    public static final int STATUS_CMD_PROTOCOL_VERSION_REQUEST = 0x10;
    public static final int STATUS_CMD_PROTOCOL_VERSION_RESPONSE = 0x11;

    public static final int STATUS_CMD_WORK_MODE_REQUEST = 0x30;
    public static final int STATUS_CMD_WORK_MODE_RESPONSE = 0x31;

    public static final int STATUS_CMD_BUCK_SIZE_REQUEST = 0x20;
    public static final int STATUS_CMD_BUCK_SIZE_RESPONSE = 0X21;

    public static final int STATUS_CMD_SWITCH_WORK_MODE_REQUEST = 0x40;
    public static final int STATUS_CMD_SWITCH_WORK_MODE_RESPONSE = 0x41;

    public static final int STATUS_CMD_FLASH_CHECKSUM_REQUEST = 0x50;
    public static final int STATUS_CMD_FLASH_CHECKSUM_RESPONSE = 0x51;

    public static final int STATUS_CMD_START_REQUEST = 0x60;
    public static final int STATUS_CMD_START_RESPONSE = 0x61;

    /**
     * Ota data & data  callback
     * Ota 数据写入 与 响应标识
     * */
    public static final int STATUS_CMD_DATA_WRITE_REQUEST = 0x80;
    public static final int STATUS_CMD_DATA_WRITE_RESPONSE = 0x81;
    /**
     * 0x70 has no paired response constant, unlike the request codes around it.
     */
    public static final int STATUS_CMD_DATA_WRITE_CMD = 0x70;

    public static final int STATUS_CMD_END_REQUEST = 0x90;
    public static final int STATUS_CMD_END_RESPONSE = 0x91;

    /**
     * Handler 消息标识
     * */
    public static final int HANDLER_TO_START_UPGRADE  = 0x0;

    /**
     * Apart from HANDLER_TO_START_UPGRADE at 0, the TO_, CHECK and SUCCESS ids sit in 0x101 to
     * 0x110 and the REPO ids in 0x201 to 0x209, so one Handler can switch on all of them without
     * collisions.
     */
    public static final int HANDLER_TO_CMD_PROTOCOL_VERSION_REQUEST = 0x101;
    public static final int HANDLER_TO_CMD_BUCK_SIZE_REQUEST = 0x102;
    public static final int HANDLER_TO_CMD_WORK_MODE_REQUEST = 0x103;

    public static final int HANDLER_TO_CMD_START_REQUEST = 0x106;
    public static final int HANDLER_TO_CMD_DATA_WRITE = 0x107;
    public static final int HANDLER_TO_CMD_END_REQUEST = 0x108;

    public static final int HANDLER_SET_MTU_SUCCESS = 0x109;
    public static final int HANDLER_OTA_DATA_WRITE_CMD_SUCCESS = 0x10A;

    public static final int HANDLER_CHECK_IS_TO_OTA_UPGRADE = 0x10B;
    public static final int HANDLER_CHECK_IS_TO_NORMAL_UPGRADE = 0x10C;

    public static final int HANDLER_TO_OTA_UPGRADE_IMP = 0x10D;
    public static final int HANDLER_TO_NORMAL_UPGRADE = 0x10E;
    public static final int HANDLER_TO_NORMAL_UPGRADE_IMP = 0x10F;

    /**
     * The first three report ids mirror 0x101 to 0x103 with 2 in place of 1: protocol version,
     * buck size and work mode.
     */
    public static final int HANDLER_REPO_PROTOCOL_VERSION = 0x201;
    public static final int HANDLER_REPO_BUCK_SIZE = 0x202;
    public static final int HANDLER_REPO_WORK_MODE = 0x203;
    public static final int HANDLER_REPO_SWITCH_WORK_MODE = 0x204;

    public static final int HANDLER_REPO_FLASH_CHECKSUM_OTA = 0x205;
    public static final int HANDLER_REPO_FLASH_CHECKSUM_BEEP = 0x206;
    public static final int HANDLER_REPO_OTA_START = 0x207;

    public static final int HANDLER_REPO_OTA_DATA_WRITE_REQ = 0x208;

    public static final int HANDLER_REPO_OTA_END = 0x209;

    /**
     * Ota 升级数据打包数据，前五位数据参数
     * */
    public static final int DATA_WRITE_PACKET_INDEX_LEN = 5;

    /**
     * 0x110 continues the 0x1xx series after 0x10F, so it stays distinct from every report id.
     */
    public static final int HANDLER_TO_BEEP_UPGRADE_IMP = 0x110;
}
