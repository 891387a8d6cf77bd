package standin.ftp;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.AbstractUserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the glasses' FTP server (a device this machine lacks): Apache FtpServer on 127.0.0.1 serving a
 * folder of small media files and one long video (see {@link GlassesMediaFiles}) to the glasses' FTP account, at
 * a Wi-Fi pace. The app finds it through the {@code ftp_debug_server}/{@code ftp_debug_port} settings that
 * {@link #start} writes, in place of the glasses' own address.
 */
public final class GlassesFtpServer {
    /** The account name the app logs in with (the glasses accept the app's password). */
    public static final String USER = "bk7258";
    static final String PREFS = "AiGadgetsPrefs";
    /** An 8 MB video made at each start (not kept in the sources); at {@link #DOWNLOAD_RATE} it takes 8 s. */
    public static final String LONG_VIDEO = "VID_20250101_103000.mp4";
    /** The glasses' Wi-Fi pace for downloads, in bytes a second. */
    static final int DOWNLOAD_RATE = 1 << 20;

    private static GlassesFtpServer running;

    private final FtpServer server;
    private final int port;
    private final File root;

    private GlassesFtpServer(FtpServer server, int port, File root) {
        this.server = server;
        this.port = port;
        this.root = root;
    }

    /** Starts the server once (a fresh media folder each start) and points the app's settings at it. */
    public static synchronized GlassesFtpServer start(Context context) {
        try {
            if (running != null && !running.server.isStopped()) {
                pointAppAt(context, running.port);
                return running;
            }
            File root = folder(context);
            File[] old = root.listFiles();
            if (old != null) for (File f : old) f.delete();
            GlassesMediaFiles.fill(root);
            GlassesMediaFiles.writeLongVideo(root, LONG_VIDEO, 8 << 20);
            int port = freePort();
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(port);
            factory.addListener("default", listener.createListener());
            factory.setUserManager(new GlassesUsers(root));
            FtpServer server = factory.createServer();
            server.start();
            running = new GlassesFtpServer(server, port, root);
            pointAppAt(context, port);
            return running;
        } catch (IOException | FtpException e) {
            throw new IllegalStateException("glasses FTP stand-in failed to start", e);
        }
    }

    /** The folder the FTP server serves (the glasses' media). */
    public static File folder(Context context) {
        return new File(context.getFilesDir(), "standin-glasses-ftp");
    }

    public static synchronized void stop() {
        if (running != null) running.server.stop();
        running = null;
    }

    public int getPort() {
        return port;
    }

    /** The folder the glasses serve: what is left there after an import. */
    public File getRoot() {
        return root;
    }

    private static void pointAppAt(Context context, int port) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putString("ftp_debug_server", "127.0.0.1").putInt("ftp_debug_port", port).commit();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** One account with write rights (the app deletes files after download), any password. */
    private static final class GlassesUsers extends AbstractUserManager {
        private final BaseUser user = new BaseUser();

        GlassesUsers(File root) {
            user.setName(USER);
            user.setHomeDirectory(root.getAbsolutePath());
            user.setEnabled(true);
            List<Authority> rights = new ArrayList<>();
            rights.add(new WritePermission());
            rights.add(new ConcurrentLoginPermission(16, 16));
            rights.add(new TransferRatePermission(DOWNLOAD_RATE, 0));
            user.setAuthorities(rights);
        }

        @Override
        public User getUserByName(String name) {
            return USER.equals(name) ? user : null;
        }

        @Override
        public String[] getAllUserNames() {
            return new String[] {USER};
        }

        @Override
        public void delete(String name) {
        }

        @Override
        public void save(User u) {
        }

        @Override
        public boolean doesExist(String name) {
            return USER.equals(name);
        }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            if (auth instanceof UsernamePasswordAuthentication
                    && USER.equals(((UsernamePasswordAuthentication) auth).getUsername())) {
                return user;
            }
            throw new AuthenticationFailedException("unknown user");
        }
    }
}
