package com.braderio.t9ikandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The Android system's part, for the start (HomeLauncher) and the tests: Robolectric only records
 * what the app asks of the system. This starts the services the app starts, completes its
 * DownloadManager requests by fetching them (loopback only), installs the apks it hands to the
 * installer, opens its own activities, takes remote keys, and prints the toasts, windows and
 * activities the app shows or starts. The memory figures are this machine's, and the other apps
 * it launches keep running (with {@link RunningApps} as the ActivityManager's shadow).
 */
public final class SystemHost {
    private final Application app;
    private final PrintStream out;
    /**
     * Keyed by class name, giving one instance per service class.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Download ids already handled. The shadow keeps every request, so this makes each one
     * complete only once.
     */
    private final Set<Long> completed = new HashSet<>();
    /**
     * Compared by identity. Holds the windows already reported, including each opened activity's
     * own.
     */
    private final Set<View> windows = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    /**
     * Counts up across all services, so each start command gets a new id.
     */
    private int startId;
    /**
     * How many of the shown toasts have been printed.
     */
    private int toasts;

    /**
     * out takes what the TV shows; null keeps the host quiet.
     */
    public SystemHost(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
    }

    /**
     * One turn of the system's part.
     */
    public void step() throws Exception {
        // Memory is read first, so work in this step sees current figures. Services and downloads
        // run before activities are taken, so an activity their work starts opens in the same
        // step.
        readMemory();
        startServices();
        completeDownloads();
        takeStartedActivities();
        closeFinishedActivities();
        printToasts();
        printEnded();
        printWindows();
        draw();
    }

    /**
     * Runs each service the app started, one instance a class, a start command per intent;
     * returns how many start commands ran.
     */
    public int startServices() throws Exception {
        int commands = 0;
        // A service started by a start command joins the queue and runs in this same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; commands++) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // Created once; later intents to the same class only run another start command.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs what the start commands posted to the main looper.
        idle();
        return commands;
    }

    /**
     * Completes each new DownloadManager request: its URI is fetched into its destination (failed
     * on an HTTP error or an address beyond loopback), the apk gets its archive info from its
     * {@code <package>_<versionCode>.apk} name, and DOWNLOAD_COMPLETE is sent. Returns the files.
     */
    public List<File> completeDownloads() {
        // A sorted copy: ids run in ascending order, and requests added while the loop runs wait
        // for the next call.
        Map<Long, DownloadManager.Request> requests = new TreeMap<>(
                ReflectionHelpers.<Map<Long, DownloadManager.Request>>getStaticField(ShadowDownloadManager.class, "requestMap"));
        List<File> files = new ArrayList<>();
        for (Map.Entry<Long, DownloadManager.Request> entry : requests.entrySet()) {
            if (!completed.add(entry.getKey())) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(entry.getValue());
            File file = new File(request.getDestination().getPath());
            boolean ok = fetch(request.getUri(), file);
            request.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            say("Download " + request.getUri() + (ok ? " -> " + file : ": failed"));
            if (ok) {
                // Every successful download gets archive info. A name without the pattern, like
                // report.json, gives package report.json, version 1.
                String[] apk = apkName(file);
                shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(),
                        packageInfo(apk[0], Integer.parseInt(apk[1])));
            }
            files.add(file);
            // Sent for failures too, so the app can read the FAILED status.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry.getKey()));
            // Each download's receivers run before the next download is fetched.
            idle();
        }
        return files;
    }

    private static boolean fetch(Uri uri, File file) {
        // valueOf turns a missing host into "null", which fails the check below.
        String host = String.valueOf(uri.getHost());
        // Only 127.x.x.x and localhost are fetched. Other hosts fail with no connection made.
        if (!host.startsWith("127.") && !host.equals("localhost")) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Any status of 400 or above fails the download, and nothing is written.
            if (connection.getResponseCode() >= 400) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING lets a repeated download to the same path overwrite the file.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Package and version code of an apk named {@code <package>_<versionCode>.apk} (or
     * {@code <package>.apk}, version 1).
     */
    private static String[] apkName(File apk) {
        String name = apk.getName().replaceAll("\\.apk$", "");
        // Splits at the last underscore before trailing digits: "com.a_b_12" gives com.a_b and 12,
        // and "tv" gives tv and 1.
        return name.matches(".*_\\d+") ? name.split("_(?=\\d+$)") : new String[]{name, "1"};
    }

    /**
     * The activities the app started: the installer's intent installs the apk, the app's own
     * activities are opened, other apps' launches are printed with their extras.
     */
    public void takeStartedActivities() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Null when no activity matches the intent.
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                    && intent.getData().getPath().endsWith(".apk")) {
                String[] apk = apkName(new File(intent.getData().getPath()));
                // An apk of this app's own package is reported, not installed.
                if (apk[0].equals(app.getPackageName())) {
                    say("Installer: " + intent.getData().getPath() + " is an update of this app (not installed here)");
                } else {
                    say("Installer: installs " + apk[0]);
                    install(apk[0], Integer.parseInt(apk[1]));
                }
            } else if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(intent.setComponent(component));
            } else {
                if (component != null) {
                    // Counted as running, so getRunningServices lists a service for it.
                    RunningApps.running.add(component.getPackageName());
                }
                say("Launch: " + (component == null ? intent : component.flattenToShortString())
                        + " extras " + (intent.getExtras() == null ? "none" : intent.getExtras()));
            }
        }
    }

    /**
     * Opens one of the app's activities over the current one, as the system would.
     */
    public Activity open(Intent intent) throws Exception {
        if (!activities.isEmpty()) {
            // The top activity pauses before the new one is created.
            activities.get(activities.size() - 1).pause();
        }
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        activities.add(controller);
        // Registered before printWindows looks, so the activity's own window is not printed as a
        // dialog.
        windows.add(controller.get().getWindow().getDecorView());
        // One frame, so layout has run before the texts are read.
        frame();
        say("Activity " + name.substring(name.lastIndexOf('.') + 1) + ": " + texts(controller.get().getWindow().getDecorView()));
        return controller.get();
    }

    /**
     * Finished activities go; the one below them is resumed.
     */
    private void closeFinishedActivities() {
        // Goes back to front, so removing by index skips nothing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                say("Activity " + controller.get().getClass().getSimpleName() + " finished");
                controller.pause().stop().destroy();
                // Resumes the one below only when the finished activity was on top. With three
                // activities, index 2 finishing leaves size 2 and resumes index 1.
                if (i == activities.size() && i > 0) {
                    activities.get(i - 1).resume();
                }
            }
        }
    }

    /**
     * This machine's memory, as /proc/meminfo tells it now.
     */
    private void readMemory() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Needs /proc/meminfo, so step() throws on a machine without it.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:")) {
                // Values are in kB: 8000000 kB becomes 8192000000 bytes.
                info.totalMem = Long.parseLong(field[1]) * 1024;
            } else if (field[0].equals("MemAvailable:")) {
                info.availMem = Long.parseLong(field[1]) * 1024;
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * The other apps that the host launched run one service each under their package until
     * killBackgroundProcesses ends them; the services a test sets come first.
     */
    @Implements(ActivityManager.class)
    public static class RunningApps extends ShadowActivityManager {
        /**
         * Static, so every shadow instance shares it. LinkedHashSet keeps launch order and one
         * entry per package.
         */
        private static final Set<String> running = Collections.synchronizedSet(new LinkedHashSet<String>());
        private static final List<String> ended = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            // Services a test set come from super first, and launched apps follow in launch order.
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(super.getRunningServices(maxNum));
            // Iterating a synchronized set needs its lock held.
            synchronized (running) {
                for (String pkg : running) {
                    ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
                    service.service = new ComponentName(pkg, pkg + ".Service");
                    service.process = pkg;
                    services.add(service);
                }
            }
            return services;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            // Only packages launched through the host are reported as ended.
            if (running.remove(packageName)) {
                ended.add(packageName);
            }
        }
    }

    private void printEnded() {
        // The list is read and cleared under one lock, so no entry added in between is lost.
        synchronized (RunningApps.ended) {
            for (String pkg : RunningApps.ended) {
                say("Ended: " + pkg);
            }
            RunningApps.ended.clear();
        }
    }

    private void printToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        // toasts carries over between steps, so each toast is printed once.
        for (; toasts < shown.size(); toasts++) {
            // The shadow's private text field, read by reflection.
            say("Toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
    }

    /**
     * Each new dialog or overlay window, with its texts.
     */
    private void printWindows() {
        for (View root : views()) {
            // add is false for known windows, including the activities' own.
            if (windows.add(root)) {
                frame();
                int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
                // Types up to LAST_APPLICATION_WINDOW print as dialogs, sub-window types as
                // popups, and anything higher as overlays.
                say((type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW ? "Dialog: "
                        : type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "Popup: " : "Overlay: ") + texts(root));
            }
        }
    }

    /**
     * Presses a remote key (a KeyEvent name without KEYCODE_ or KEYCODE_DPAD_) on the window that
     * has focus; an arrow that no view takes moves the focus as the framework's focus search does.
     */
    public void press(String name) {
        // The plain name is tried first: BACK finds KEYCODE_BACK, while CENTER falls through to
        // KEYCODE_DPAD_CENTER.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + name);
        }
        say("Key " + name);
        View root = focusedWindow();
        if (root == null) {
            return;
        }
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // The fallback move happens only when no view consumed the down event and the key is an
        // arrow.
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && direction != 0) {
            View focused = root.findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (focused == null) {
                // With no focus, the window's default focus is restored instead of moving.
                root.restoreDefaultFocus();
            } else if (next != null) {
                next.requestFocus(direction);
            }
        }
        // The up event is sent even when the down was consumed or nothing moved.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // The layout a key asks for holds back the work posted after it until the next frame.
        frame();
    }

    /**
     * The top window that takes keys: overlays above the activities, and each activity's dialogs
     * and popups above its own window; the latest first among equals.
     */
    public View focusedWindow() {
        View top = null;
        int topRank = Integer.MIN_VALUE;
        for (View root : views()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (!root.isShown() || (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                continue;
            }
            // Overlays outrank all. Otherwise an activity at stack index i ranks 2i for its window
            // and 2i+1 for its dialogs and popups, e.g. 2 and 3 for index 1.
            int rank = params.type > WindowManager.LayoutParams.LAST_SUB_WINDOW ? Integer.MAX_VALUE
                    : 2 * owner(root) + (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1);
            // The >= lets the later window in the list win a tie.
            if (rank >= topRank) {
                top = root;
                topRank = rank;
            }
        }
        return top;
    }

    /**
     * The place in the activity stack of the activity whose window, dialog or popup this is.
     */
    private int owner(View root) {
        Context context = root.getContext();
        // Unwraps wrappers, such as a dialog's themed context, down to the activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity == context || activity.getWindow().getDecorView() == root) {
                return i;
            }
        }
        // Gives -1 for a window of no open activity, which ranks it below every activity's own
        // window.
        return -1;
    }

    /**
     * The display's part: each window is drawn, which runs scrolls and view animations.
     */
    private void draw() {
        for (View root : views()) {
            // Drawing onto a throwaway Canvas runs computeScroll and view animations; the pixels
            // are not kept.
            root.draw(new Canvas());
        }
    }

    private List<View> views() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * A view's id, class and texts; "none" for no view.
     */
    public String describe(View view) {
        if (view == null) {
            return "none";
        }
        String id = view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId()) + " ";
        String text = texts(view);
        return id + "(" + view.getClass().getSimpleName() + ")" + (text.isEmpty() ? "" : " " + text);
    }

    /**
     * The texts a view tree shows, in order.
     */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Only text with some part inside the visible screen area counts.
        if (view instanceof TextView && ((TextView) view).length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            // Newlines become spaces, so each text stays on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static PackageInfo packageInfo(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * An installed app with a launcher activity.
     */
    public void installPackage(String pkg, int versionCode) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(pkg, versionCode));
        // The launcher activity is pkg.Main, so a launch intent for the package resolves.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * The system's part of an install: the package is there and PACKAGE_ADDED is sent.
     */
    public void install(String pkg, int versionCode) {
        installPackage(pkg, versionCode);
        broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    public void broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
        // Receivers run before this returns.
        idle();
    }

    /**
     * Closes the activities, services and other apps it runs.
     */
    public void stop() {
        // Top first, the reverse of opening order.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // These are static and outlive the host. Clearing them keeps one run from leaking into the
        // next.
        RunningApps.running.clear();
        RunningApps.ended.clear();
    }

    private void say(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    /**
     * One frame of the display: pending layouts run, so a new window's texts can be read.
     */
    private static void frame() {
        // Advancing by one frame delay lets frame callbacks and pending layout run.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private static void idle() {
        // Runs what is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
