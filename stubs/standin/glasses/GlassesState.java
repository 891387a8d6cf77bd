package standin.glasses;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The glasses stand-in's own state: what it reports is what was last set, by the app's commands or by a test.
 * All values can be read and changed from any thread.
 */
public final class GlassesState {

    /** One Wi-Fi network the glasses remember (WAN list). */
    public static final class Wifi {
        public final int id;
        public final String ssid;
        public final String password;

        Wifi(int id, String ssid, String password) {
            this.id = id;
            this.ssid = ssid;
            this.password = password;
        }
    }

    private Runnable batteryListener;
    private boolean connected;
    private int battery = 86;
    private boolean charging;
    private String firmwareVersion = "V1.2.0";
    /** 0x2A28: platform (7 = JLI) and model. */
    private String function = "7,AG26";
    private String productCode = "AG26";
    private String productModel = "AG26-Pro";
    private String brMac = "C0:FF:EE:26:00:02";
    private String brName = "AI Glasses 26 Audio";

    boolean bound;
    boolean findMe;
    /** The glasses' media: the FTP stand-in's folder; the photo, video and audio counts are what it holds. */
    File mediaFolder;
    int storageUsedBytes = 300 << 20;
    int storageTotalBytes = 1900 << 20;
    boolean wifiSwitch = true;
    boolean wanSwitch = true;
    /** 0 not connected, 1 connected, 2 failed, 3 wrong password. */
    int wanStatus;
    String wanSsid = "";
    /** The glasses' own hotspot (LAN AP), which the phone joins when the glasses are on no external Wi-Fi. */
    String apSsid = "AG26-Pro-AP";
    String apPassword = "glasses26";
    final List<Wifi> wanList = new ArrayList<>();
    boolean ftpEnabled;
    boolean removeSleep = true;
    boolean aiVoice = true;
    int aiVolume = 8;
    int otherVolume = 10;
    int volumeControlMode;
    String language = "en";
    String voiceTone = "xiaoyun";
    boolean voiceLinkBluetooth;
    int quality = 1;
    int resolutionWidth = 1920;
    int resolutionHeight = 1080;
    int videoDuration = 30;
    boolean brConnected;
    boolean appActive;
    /** Last media capture action (0xFF none), its phase (0 idle, 2 running, 4 done) and its seconds so far. */
    int captureAction = 0xFF;
    int capturePhase;
    int captureSeconds;
    /** Home features (0x24): the ids of every home card. */
    int[] homeFeatures = {1, 2, 3, 4, 32, 33, 34, 35, 36, 38, 80, 81, 82, 83, 84, 85};
    /** Live stream (0x20) as the live stand-in serves it: JPEG, recording + audio + TCP signal, TCP, 5-byte chunk head. */
    int liveCodec;
    int liveCap = 0x07;
    int liveTrans;
    int liveProtoVer;
    long userId;
    /** OtaXfer of the general parameters (0x20): 0 push link, 1 app download + FTP, 2 JieLi Bluetooth OTA. */
    int otaXfer = 2;
    private final ByteArrayOutputStream firmwareImage = new ByteArrayOutputStream();

    public synchronized int battery() {
        return battery;
    }

    public synchronized boolean charging() {
        return charging;
    }

    /** The 0x2A19 byte: the level, plus 101 while charging. */
    synchronized byte batteryByte() {
        return (byte) (charging ? battery + 101 : battery);
    }

    /** Changes the battery; a connected app is notified. */
    public void setBattery(int level, boolean isCharging) {
        Runnable listener;
        synchronized (this) {
            battery = level;
            charging = isCharging;
            listener = batteryListener;
        }
        if (listener != null) {
            listener.run();
        }
    }

    synchronized void setBatteryListener(Runnable listener) {
        batteryListener = listener;
    }

    public synchronized boolean connected() {
        return connected;
    }

    synchronized void setConnected(boolean value) {
        connected = value;
    }

    public synchronized String firmwareVersion() {
        return firmwareVersion;
    }

    /** Bytes of a firmware image written over the firmware-update characteristic. */
    synchronized void receiveFirmware(byte[] chunk) {
        firmwareImage.write(chunk, 0, chunk.length);
    }

    /**
     * Boots a received image, as the glasses do when the updater's link is gone and the next one comes: an image
     * that starts with its version text (up to the first byte 0, e.g. "V1.3.0") becomes the firmware version.
     */
    synchronized void installFirmware() {
        byte[] image = firmwareImage.toByteArray();
        firmwareImage.reset();
        int end = 0;
        while (end < image.length && end < 32 && image[end] != 0) {
            end++;
        }
        String version = new String(image, 0, end, StandardCharsets.US_ASCII);
        if (end < image.length && version.matches("V?\\d+(\\.\\d+)+")) {
            firmwareVersion = version;
        }
    }

    public synchronized String function() {
        return function;
    }

    public synchronized String productCode() {
        return productCode;
    }

    public synchronized String productModel() {
        return productModel;
    }

    public synchronized String brMac() {
        return brMac;
    }

    public synchronized String brName() {
        return brName;
    }

    public synchronized boolean bound() {
        return bound;
    }

    public synchronized boolean findMe() {
        return findMe;
    }

    public synchronized int photoCount() {
        return count(".jpg", ".jpeg", ".png");
    }

    synchronized int videoCount() {
        return count(".mp4", ".avi", ".mov");
    }

    synchronized int audioCount() {
        return count(".mp3", ".wav", ".aac", ".m4a", ".opus");
    }

    /** The media folder's files (none before a folder is set). */
    synchronized File[] mediaFiles() {
        File[] files = mediaFolder == null ? null : mediaFolder.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /** The media folder's files whose names end with one of these extensions. */
    private int count(String... extensions) {
        int n = 0;
        for (File f : mediaFiles()) {
            for (String extension : extensions) {
                if (f.getName().toLowerCase(java.util.Locale.ROOT).endsWith(extension)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    public synchronized int quality() {
        return quality;
    }

    public synchronized String voiceTone() {
        return voiceTone;
    }

    public synchronized int volumeControlMode() {
        return volumeControlMode;
    }

    public synchronized boolean ftpEnabled() {
        return ftpEnabled;
    }

    /** Back to the state of a new pair of glasses (factory reset). */
    synchronized void reset() {
        bound = false;
        findMe = false;
        wanStatus = 0;
        wanSsid = "";
        wanList.clear();
        ftpEnabled = false;
        language = "en";
        quality = 1;
        videoDuration = 30;
        volumeControlMode = 0;
    }
}
