package standin;

import android.content.Context;

/**
 * Stand-ins for what this machine lacks (the glasses, the app's server, the cloud AI service...), each in its own
 * package under stubs/standin/. The start command and the tests switch them on here; each runs on this machine only.
 */
public final class StandIns {
    private StandIns() {
    }

    /** Switches on every stand-in. */
    public static void startAll(Context context) {
        startAppServer(context);
        startGlasses(context);
        startGlassesFtp(context);
        startLiveStream(context);
        startCloudAi(context);
        startMediaDecoder();
    }

    /** The app's own HTTP server (accounts, OTA, product images, AI access config...). */
    public static void startAppServer(Context context) {
        standin.appserver.AppServer.start(context);
    }

    /** The glasses on Robolectric's Bluetooth shadows: BLE advertising, GATT, the SDK's frames. */
    public static void startGlasses(Context context) {
        standin.glasses.GlassesStandIn.start(context);
    }

    /** The glasses' FTP server with a folder of media files. */
    public static void startGlassesFtp(Context context) {
        standin.ftp.GlassesFtpServer.start(context);
    }

    /** The glasses' live video/audio stream and signal channel. */
    public static void startLiveStream(Context context) {
        standin.live.GlassesLiveStream.start();
    }

    /** The cloud AI service (speech, chat, vision, translation, speech synthesis, image edit). */
    public static void startCloudAi(Context context) {
        standin.cloudai.CloudAiStandIn.start();
    }

    /** The phone's media decoder: Robolectric's MediaPlayer is told the length of whatever source it is given. */
    public static void startMediaDecoder() {
        MediaDecoder.start();
    }
}
