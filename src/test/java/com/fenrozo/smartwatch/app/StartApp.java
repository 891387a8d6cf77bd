package com.fenrozo.smartwatch.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import standin.appserver.AppServer;

/**
 * The start command (the host's part only): Robolectric creates the manifest's Application, then this launches the
 * launcher Activity (or the one named by -Dstart.activity), runs the main looper, and for each screen it reaches
 * prints the visible texts and writes a PNG under target/start/. The stand-ins are switched on first.
 * <p>
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.activity=.ui.activities.home.MainActivity]
 * [-Dstart.taps="Agree,@btn_gallery,..."] (texts, or @ids of views with none, to tap in turn, as a user would) [-Dstart.seconds=5]
 * ("@et_email=a@b.c" or "Password=Abc123" in the taps: types the text into the field of that @id or that hint)
 * [-Dstart.wifi=Home] (the Wi-Fi network that the phone is on) [-Dstart.mail=open] (the user opens the link of each mail)
 * [-Dstart.pick=photo.jpg] (the picture that the phone's gallery gives when a screen asks for one)
 * [-Dstart.mic=speech.wav] (what the phone's microphone hears: 16 kHz mono 16-bit PCM)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File OUT = new File("target/start");
    private int shot, read;
    private int toastsShown;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standin.StandIns.startAll(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's shared storage, as on a phone
        String wifi = System.getProperty("start.wifi", "");
        if (!wifi.isEmpty()) TestJobs.INSTANCE.joinPhoneWifi(wifi);
        String mic = System.getProperty("start.mic", "");
        if (!mic.isEmpty()) microphone(new File(mic));
        OUT.mkdirs();
        Intent intent = launchIntent(app, System.getProperty("start.activity", ""));
        long seconds = Long.parseLong(System.getProperty("start.seconds", "5"));
        List<String> taps = new ArrayList<>();
        for (String t : System.getProperty("start.taps", "").split(",")) if (!t.isBlank()) taps.add(t.trim());

        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        for (int screen = 0; intent != null && screen < 30; screen++) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
            open.add(c);
            idle(seconds);
            Activity a = c.get();
            Intent next = phone(a, shadowOf(a).getNextStartedActivity(), seconds);
            if (next == null && a.isFinishing()) next = phone(a = top(open, seconds), shadowOf(a).getNextStartedActivity(), seconds);
            show(a);
            while (next == null && !taps.isEmpty()) {
                String text = taps.remove(0);
                int typed = text.indexOf('='); // "field=text": types the text into the field (by @id or by its hint)
                String field = typed > 0 ? text.substring(0, typed) : text;
                View v = field.startsWith("@") // a view with no text (an icon) by its id
                        ? topRoot(a).findViewById(a.getResources().getIdentifier(field.substring(1), "id", a.getPackageName()))
                        : findText(topRoot(a), field, typed > 0);
                System.out.println("[start] " + (typed > 0 ? "type" : "tap") + " \"" + text + "\"" + (v == null ? ": not shown" : ""));
                if (v == null) break;
                if (typed > 0) ((TextView) v).setText(text.substring(typed + 1));
                else tap(v);
                idle(seconds);
                next = phone(a, shadowOf(a).getNextStartedActivity(), seconds);
                if (next == null && a.isFinishing()) next = phone(a = top(open, seconds), shadowOf(a).getNextStartedActivity(), seconds);
                show(a);
            }
            intent = next;
        }
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
    }

    /**
     * The screen on top: one that closed itself (a permission request's, a finished step) hands back to the one below,
     * with its result when it was started for one.
     */
    private static Activity top(List<ActivityController<? extends Activity>> open, long seconds) {
        while (open.size() > 1 && open.get(open.size() - 1).get().isFinishing()) {
            Activity closed = open.remove(open.size() - 1).pause().stop().destroy().get();
            try {
                shadowOf(open.get(open.size() - 1).get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                        shadowOf(closed).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with no result asked for
            }
            idle(seconds);
        }
        return open.get(open.size() - 1).get();
    }

    /**
     * The phone's own screens that the app opens: its permission dialog, where the user allows what is asked, and its
     * gallery, which gives the picture that -Dstart.pick names.
     */
    private static Intent phone(Activity a, Intent next, long seconds) {
        String pick = System.getProperty("start.pick", "");
        if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            System.out.println("[start] allow " + String.join(", ", asked.requestedPermissions));
            shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        } else if (next != null && !pick.isEmpty() && Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
            System.out.println("[start] gallery picks " + pick);
            shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick).getAbsoluteFile())));
        } else {
            return next;
        }
        idle(seconds);
        return phone(a, shadowOf(a).getNextStartedActivity(), seconds);
    }

    /** The phone's microphone hears the recording (16-bit PCM WAV) at its own pace, then silence. */
    @SuppressWarnings("deprecation")
    private static void microphone(File wav) throws Exception {
        byte[] pcm;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            pcm = in.readAllBytes();
        }
        int[] heard = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = heard[0] + i < pcm.length ? pcm[heard[0] + i] : 0;
                heard[0] += size;
                try {
                    Thread.sleep(size / 32); // 16 kHz, 2 bytes a sample
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static Intent launchIntent(Application app, String name) {
        if (!name.isEmpty()) {
            String cls = name.startsWith(".") ? app.getPackageName() + name : name;
            return new Intent().setComponent(new ComponentName(app, cls));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The phone's Wi-Fi join dialog, answered as a user who accepts: each network the app asks for becomes available. */
    private static final Set<ConnectivityManager.NetworkCallback> joined = new HashSet<>();

    private static void join() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback asked : new ArrayList<>(shadowOf(cm).getNetworkCallbacks()))
            if (joined.add(asked)) asked.onAvailable(ShadowNetwork.newInstance(100));
    }

    private static void idle(long seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            join();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20); // lets background threads (IO, stand-ins) answer
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window on top: the latest dialog that is showing, else the activity's. */
    private static View topRoot(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return a.getWindow().getDecorView();
    }

    /** The user's mailbox: each mail the app server sent is printed, and with -Dstart.mail=open its link is opened. */
    private void mail() throws Exception {
        List<AppServer.Mail> box = AppServer.get().outbox();
        for (; read < box.size(); read++) {
            AppServer.Mail m = box.get(read);
            System.out.println("[start] mail to " + m.to + ": " + m.subject + " - " + m.body);
            Matcher link = Pattern.compile("https?://\\S+").matcher(m.body);
            if ("open".equals(System.getProperty("start.mail")) && link.find()) {
                try (InputStream in = new URL(link.group()).openStream()) {
                    System.out.println("[start] opened " + link.group() + ": " + new String(in.readAllBytes()));
                }
            }
        }
    }

    private void show(Activity a) throws Exception {
        mail();
        String name = a.getClass().getSimpleName();
        System.out.println("[start] screen " + name);
        print(a.getWindow().getDecorView(), "  ");
        png(a.getWindow().getDecorView(), name);
        List<Toast> toasts = shadowOf(a.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast t = toasts.get(toastsShown);
            System.out.println("[start] toast");
            if (t.getView() != null) print(t.getView(), "  ");
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("[start] dialog over " + name);
            print(d.getWindow().getDecorView(), "  ");
            png(d.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(indent + t.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }

    private void png(View root, String name) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, w, Math.max(1, root.getMeasuredHeight()));
            h = Math.max(1, root.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        root.draw(new Canvas(b));
        File f = new File(OUT, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + f.getPath());
    }

    /** The view that shows the text (or, with hint, the text field that shows it as its hint). */
    private static View findText(View v, String text, boolean hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        CharSequence shown = v instanceof TextView ? (hint ? ((TextView) v).getHint() : ((TextView) v).getText()) : null;
        if (shown != null && text.contentEquals(shown)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text, hint);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a view, or its nearest clickable parent. */
    private static void tap(View v) {
        View t = v;
        while (t != null && !t.isClickable() && t.getParent() instanceof View) t = (View) t.getParent();
        (t != null && t.isClickable() ? t : v).performClick();
    }
}
