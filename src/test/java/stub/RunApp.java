package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command: runs the app under Robolectric (its host here) against the stub server, starting from
 * the launcher (or from a named activity), plays the keys given as arguments on the front activity's top-most
 * window (its own, a dialog's or a popup's: a TV remote), follows the activities it starts, and after each key
 * prints each new toast, the front activity and the visible texts of that window and saves target/run/NN.png.
 * It plays the system's part as a TV does: a started screen joins its starter's task, a finished screen's result
 * goes back to the screen that started it for one, disks have free space, and the user grants each permission
 * asked for (and all-files access on its settings page).
 * Arguments:
 *   KEY ...            DPAD_UP DPAD_DOWN DPAD_LEFT DPAD_RIGHT DPAD_CENTER ENTER BACK MENU 0-9, WAIT (2 s), or SCAN
 *                      (the phone scans and confirms the QR code shown: the login's, or the lock's, which trusts);
 *                      HOLD_KEY holds the key down (it repeats three times before it is let go)
 *   --scan             the phone scans and confirms the login QR code (the stub account logs in)
 *   --untrusted        the account logs in on an untrusted device (the lock screen), until the phone trusts it
 *   --login            start logged in, as a finished login leaves the app and the server (the box bound)
 *   --open=CLASS       start this activity instead of the launcher; --extra=key=value adds a string extra
 *   --expire=S         each login QR code expires S seconds (real time) after the server gave it
 *   --elsewhere        the account logs in elsewhere at the home's first session check, which is refused
 *   --notice=T:V       the push server holds a notice for the home to fetch: type id T and value V
 *                      (0 web page: a URL; 1 video, 2 music, 3 file: a pick code; 4 folder: a folder id)
 *   --tvmode           run as the TV-store build (AppConfig.tvMode: Huan pay)
 *   --watched=NAME     the account watched this video before (elsewhere): the stub holds it (in Movies) and its watch record
 *
 *   MAVEN_OPTS=--add-opens=java.base/java.io=ALL-UNNAMED mvn -q test-compile exec:java \
 *     -Dexec.classpathScope=test -Dexec.mainClass=stub.RunApp -Dexec.args="--scan WAIT DPAD_DOWN DPAD_CENTER"
 */
public class RunApp {
    public static void main(String[] args) {
        // the sandbox has its own statics: hand the arguments over through a system property
        System.setProperty("runapp.args", String.join("\u0001", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Run.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public static class Run {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
        private final Map<Activity, Map.Entry<Activity, ShadowActivity.IntentForResult>> callers = new HashMap<>();
        private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
        private int shot;
        private int toasts;
        /** each tab host's screen and the host it shows in */
        private final java.util.Map<Activity, Activity> tabHosts = new java.util.HashMap<>();

        @Test
        public void run() throws Exception {
            String all = System.getProperty("runapp.args", "");
            String[] args = all.isEmpty() ? new String[0] : all.split("\u0001");
            StubServer server = TestApp.server();
            TestApp.decoders();
            String open = null;
            Intent extras = new Intent();
            List<String> keys = new ArrayList<>();
            for (String a : args) {
                if (a.equals("--scan")) { server.data.qrScanned = true; server.data.qrConfirmed = true; }
                else if (a.equals("--login")) TestApp.login();
                else if (a.equals("--untrusted")) StartApi.of(server).trusted = false;
                else if (a.equals("--tvmode")) device.AppConfig.tvMode = true;
                else if (a.startsWith("--expire=")) StartApi.of(server).codeLife = Integer.parseInt(a.substring(9));
                else if (a.equals("--elsewhere")) StartApi.of(server).loginElsewhere = true;
                else if (a.startsWith("--notice=")) {
                    String[] tv = a.substring(9).split(":", 2);
                    PushApi.of(server).notice(Integer.parseInt(tv[0]), tv.length > 1 ? tv[1] : "");
                }
                else if (a.startsWith("--open=")) open = a.substring(7);
                else if (a.startsWith("--watched=")) watched(server, a.substring(10));
                else if (a.startsWith("--extra=")) {
                    String[] kv = a.substring(8).split("=", 2);
                    extras.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                } else keys.add(a);
            }
            new File("target/run").mkdirs();
            // a TV has no touch screen: its windows are out of touch mode, so D-pad focus works from the start
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            hostServices();
            // a TV's shared storage, 8 GB with half of it free (Robolectric has none, and no free space), without
            // all-files access until the user switches it on
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
            ShadowStatFs.registerStats("/", 2_000_000, 1_000_000, 1_000_000);
            allFilesAccess(AppOpsManager.MODE_DEFAULT);
            Intent start = new Intent(Intent.ACTION_MAIN);
            if (open == null) {
                start.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
                open = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(start, 0).activityInfo.name;
            }
            start.putExtras(extras);
            launch(Class.forName(open).asSubclass(Activity.class), start);
            settle();
            report("start");
            for (String k : keys) {
                if (k.equals("WAIT")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                } else if (k.equals("SCAN")) {
                    // the phone scans the code on screen: the lock screen's trusts this device, the login page's logs in
                    if (front() instanceof com.melverel.box.locker.UntrustedLoginActivity) StartApi.of(server).trust();
                    else server.data.qrScanned = server.data.qrConfirmed = true;
                } else {
                    boolean hold = k.startsWith("HOLD_");
                    String name = hold ? k.substring(5) : k;
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
                    Activity a = front();
                    if (a == null) break;
                    // as the window manager does: the key goes to the top-most focusable window over the front
                    // activity (its dialog or popup, else its own); an arrow that no view took moves focus there
                    View root = top(a);
                    boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    for (int repeat = 1; hold && repeat <= 3; repeat++) root.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    if (!handled) moveFocus(root, code);
                }
                settle();
                report(k);
            }
        }

        private static void watched(StubServer server, String name) {
            StubData.Node n = server.data.nodes.values().stream().filter(x -> x.name.equals(name)).findFirst()
                    .orElseGet(() -> server.data.file(TestApp.node("Movies").id, name, 1L << 30, 1700000000L));
            VideoApi api = VideoApi.of(server);
            synchronized (api) {
                VideoApi.Record rec = new VideoApi.Record("w" + n.id, n.pickCode);
                rec.seconds = 600;
                rec.lastTime = System.currentTimeMillis() / 1000;
                api.history.put(n.pickCode, rec);
            }
        }

        /** as the system does: a bind or a start reaches the declared service, created once */
        private void hostServices() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo si : declared == null ? new ServiceInfo[0] : declared) {
                Class<?> cls;
                try {
                    cls = Class.forName(si.name);
                } catch (ClassNotFoundException notBuilt) {
                    continue;
                }
                if (!Service.class.isAssignableFrom(cls)) continue;
                ComponentName cn = new ComponentName(app, si.name);
                Intent bind = new Intent().setComponent(cn);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, service(cls.asSubclass(Service.class)).get().onBind(bind));
            }
        }

        private ServiceController<? extends Service> service(Class<? extends Service> cls) {
            return services.computeIfAbsent(cls.getName(), n -> Robolectric.buildService(cls).create());
        }

        /**
         * The top-most showing window of the front activity that takes keys: the activity's own, a dialog's
         * (same app token) or a focusable popup's (anchored on one of its windows). A finished activity's
         * dialog that Robolectric still keeps is not the front activity's. The activity's own window lies under
         * the others, also under a dialog shown before it was added (in onCreate).
         */
        private View top(Activity a) {
            android.os.IBinder app = a.getWindow().getAttributes().token;
            View self = a.getWindow().getDecorView(), top = self;
            // a tab host's screen shows inside the host, whose dialogs and popups cover it too
            Activity host = tabHosts.getOrDefault(a, a);
            View hostView = host.getWindow().getDecorView();
            List<android.os.IBinder> own = new ArrayList<>(List.of(self.getWindowToken(), hostView.getWindowToken(), host.getWindow().getAttributes().token));
            for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) v.getLayoutParams();
                if (v == self || v == hostView || !v.isAttachedToWindow() || !(lp.token == app || own.contains(lp.token))) continue;
                own.add(v.getWindowToken());
                if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) top = v;
            }
            return top;
        }

        /** what the window does with an arrow key that no view took: focus moves that way */
        private static void moveFocus(View root, int code) {
            int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            if (dir == 0) return;
            View focused = root.findFocus();
            if (focused == null) {
                root.requestFocus(dir);
                return;
            }
            View next = focused.focusSearch(dir);
            if (next != null) next.requestFocus(dir);
        }

        private void launch(Class<? extends Activity> cls, Intent intent) throws Exception {
            intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // a started screen joins the task of the screen that started it: only the first is a task's root
            shadowOf(c.get()).setIsTaskRoot(stack.isEmpty());
            stack.add(c.setup());
            Activity a = c.get();
            // as on a device, getCurrentFocus() is the window's focused view (Robolectric's shadow only keeps a field)
            View decor = a.getWindow().getDecorView();
            shadowOf(a).setCurrentFocus(decor.findFocus());
            decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(a).setCurrentFocus(now));
            // a tab host runs its tab's screen inside itself, which the host's TabHost only notes: started on top
            if (a instanceof android.app.TabActivity) {
                Intent tab = shadowOf(shadowOf((android.widget.TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTabSpec()).getContentAsIntent();
                if (tab != null) {
                    launch(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
                    tabHosts.put(stack.get(stack.size() - 1).get(), a);
                }
            }
        }

        private Activity front() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing() && !a.isDestroyed()) return a;
            }
            return null;
        }

        /**
         * runs the main looper (and lets background threads answer) and follows started activities; the app's
         * clock moves on by 1 s, so keys pressed one after another come within a double press's 2 s
         */
        private void settle() throws Exception {
            for (int round = 0; round < 20; round++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
                for (Intent svc; (svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    if (svc.getComponent() == null) continue;
                    try {
                        service(Class.forName(svc.getComponent().getClassName()).asSubclass(Service.class)).withIntent(svc).startCommand(0, round);
                    } catch (RuntimeException e) {
                        System.out.println("service " + svc.getComponent().getClassName() + " failed: " + e);
                    }
                }
                Activity prev = front();
                if (next != null && next.intent.getComponent() != null
                        && next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    launch(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
                    if (next.requestCode >= 0 && prev != null) callers.put(stack.get(stack.size() - 1).get(), Map.entry(prev, next));
                    if (prev != null && !prev.isFinishing()) stack.get(stack.indexOf(controllerOf(prev))).pause().stop();
                } else if (next != null && String.valueOf(next.intent.getAction()).endsWith("_ALL_FILES_ACCESS_PERMISSION")) {
                    // the all-files settings page: the user switches access on and comes back (the page sets no result)
                    allFilesAccess(AppOpsManager.MODE_ALLOWED);
                    shadowOf(prev).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
                } else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
                    // another app's screen (an installer, a browser, the TV's player, the system's settings) runs
                    // outside this host: what is handed to it is printed (the permission dialog is answered below)
                    Intent i = next.intent;
                    System.out.println("[to another app] action=" + i.getAction() + " data=" + i.getData() + " type=" + i.getType()
                            + " component=" + (i.getComponent() == null ? null : i.getComponent().flattenToShortString()));
                }
                if (prev != null) grantAsked(prev);
                returnResults();
            }
            // a tab host's screen that finishes takes its host with it
            tabHosts.forEach((tab, host) -> { if (tab.isFinishing()) host.finish(); });
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            }
            Activity f = front();
            // as the system does: only a screen that comes back to the front is resumed again
            if (f != null && !f.isResumed()) {
                controllerOf(f).resume();
                // and it settles (its posted focus and loads run) before the next key, as on a device
                settle();
                return;
            }
            List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                System.out.println("[toast] " + org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(shown.get(toasts)), "text"));
            }
        }

        /** as the system does: a finished screen's result goes back to the screen that started it for one */
        private void returnResults() {
            for (ActivityController<? extends Activity> c : stack) {
                Map.Entry<Activity, ShadowActivity.IntentForResult> caller = c.get().isFinishing() ? callers.remove(c.get()) : null;
                if (caller != null && !caller.getKey().isFinishing()) {
                    shadowOf(caller.getKey()).receiveResult(caller.getValue().intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
        }

        /** a user who agrees grants each runtime permission asked for (all-files access is given on its settings page alone) */
        private void grantAsked(Activity a) {
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            if (asked == null || answered.contains(asked)) return;
            answered.add(asked);
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (asked.requestedPermissions[i].equals("android.permission.MANAGE_EXTERNAL_STORAGE")) results[i] = PackageManager.PERMISSION_DENIED;
                else shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            }
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }

        /** all-files access, which the system keeps as an app op */
        private static void allFilesAccess(int mode) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    "android:manage_external_storage", app.getApplicationInfo().uid, app.getPackageName(), mode);
        }

        private ActivityController<? extends Activity> controllerOf(Activity a) {
            for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
            return null;
        }

        private void report(String step) throws Exception {
            Activity a = front();
            if (a == null) {
                System.out.println("[" + step + "] no activity left: the app has closed");
                return;
            }
            View root = top(a);
            List<String> texts = new ArrayList<>(TestApp.texts(root));
            texts.removeIf(String::isEmpty);
            if (root != a.getWindow().getDecorView()) texts.add(0, root.getClass().getSimpleName().startsWith("Popup") ? "popup:" : "dialog:");
            View focus = root.findFocus();
            String focused = focus == null ? "-" : focus.getClass().getSimpleName() + (focus.getId() <= 0 ? ""
                    : "#" + (focus.getId() >>> 24 != 0 ? a.getResources().getResourceEntryName(focus.getId()) : focus.getId()));
            System.out.println("[" + step + "] " + a.getClass().getName() + " focus=" + focused + " " + texts);
            int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream fos = new FileOutputStream(String.format("target/run/%02d.png", shot++))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        }
    }
}
