package com.ixdetra.nursing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.NursingShiftsController;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part under Robolectric: starts activities as Android would, follows the ones the app starts and
 * finishes, hands results back, and stands in for the touch screen (click, type, back) on the topmost window.
 */
public class AppDriver {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;
        ShadowActivity.PermissionsRequest permissionsAsked;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final List<Intent> hostIntents = new ArrayList<>();
    private final PrintStream log;
    private final List<String> toasts = new ArrayList<>();
    private final java.util.Set<View> seenToasts = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int platformToasts;
    private Bitmap screen;
    /** The time `wait` let pass: the phone's clock (PhoneClock) is the real time plus that. */
    private long waited;
    private final AddressBook addressBook;

    public AppDriver(String serverAddress, PrintStream log) {
        this.log = log;
        URLs.saveServerAdd(app, serverAddress);
        System.setProperty(PhoneClock.OFFSET, "0");
        // the phone's proxy setting: other hosts than 127.0.0.1 (the outside news service) are asked of the stand-in server
        System.setProperty("http.proxyHost", serverAddress.substring(0, serverAddress.indexOf(':')));
        System.setProperty("http.proxyPort", serverAddress.substring(serverAddress.indexOf(':') + 1));
        // view animations run as on a display, frame by frame as the host draws (their end reaches the view)
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        addressBook = Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
    }

    /** Opens the app again from the launcher after the user left it: its activities end, its data stays. */
    public Activity restart() {
        while (!stack.isEmpty()) {
            stack.peek().controller.get().finish();
            destroy(stack.pop());
        }
        return start((String) null);
    }

    /** Adds a contact to the phone's address book. */
    public void contact(String name, String number) {
        addressBook.rows.add(new String[]{String.valueOf(addressBook.rows.size() + 1), name, number});
    }

    /** The phone's address book (the contacts provider), holding what {@link #contact} added; read only with READ_CONTACTS. */
    public static class AddressBook extends android.content.ContentProvider {
        final List<String[]> rows = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("READ_CONTACTS not granted");
            }
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            List<String> columns = java.util.Arrays.asList(android.provider.BaseColumns._ID,
                    android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = columns.contains(projection[i]) ? row[columns.indexOf(projection[i])] : null;
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The launcher activity of the manifest, or the named one with NAME=VALUE extras, as am start does: an int where the
     * value reads as one, a bean where it is a class (the app's bean by its simple name) then the bean's JSON
     * (news=NewsBean{"id":1}), else a string (a quoted value is a string: id="1").
     */
    public Activity start(String activityClass, String... extras) {
        Intent intent = activityClass == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityClass);
        for (String extra : extras) {
            String name = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else if (value.matches("[\\w.]+\\{.*}")) {
                String type = value.substring(0, value.indexOf('{'));
                try {
                    intent.putExtra(name, (java.io.Serializable) GsonBuilderUtil.create().fromJson(value.substring(type.length()),
                            Class.forName(type.contains(".") ? type : "com.ixdetra.nursing.bean." + type)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("no class " + type);
                }
            } else {
                intent.putExtra(name, value.matches("\".*\"") ? value.substring(1, value.length() - 1) : value);
            }
        }
        return start(intent);
    }

    public Activity start(Intent intent) {
        launch(intent, -1);
        settle();
        return activity();
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Intents the app handed to the host (dialer, browser, share...). */
    public List<Intent> hostIntents() {
        return hostIntents;
    }

    /** The toasts shown (platform and SuperToast), the latest last. */
    public List<String> toasts() {
        return toasts;
    }

    public String latestToast() {
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    private void toasted(String text) {
        toasts.add(text);
        log.println("[toast] " + text);
    }

    /** A platform toast's text (kept by its shadow), else the texts of its own view. */
    private static String text(android.widget.Toast toast) {
        try {
            Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            Object given = text.get(shadowOf(toast));
            if (given != null || toast.getView() == null) {
                return String.valueOf(given);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts(toast.getView());
    }

    /** The texts of a view and its children, in layout order. */
    private static String texts(View v) {
        StringBuilder text = new StringBuilder();
        texts(v, text);
        return text.toString().trim();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        Entry top = stack.peek();
        if (top != null && !top.stopped) {
            top.controller.pause().stop();
            top.stopped = true;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry e : stack) {
                if (e.controller.get().getClass() == cls) {
                    while (stack.peek() != e) {
                        stack.peek().controller.get().finish();
                        destroy(stack.pop());
                    }
                    e.controller.get().finish();
                    destroy(stack.pop());
                    break;
                }
            }
        }
        stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
        log.println("== " + cls.getName());
    }

    private void destroy(Entry e) {
        if (!e.stopped) {
            e.controller.pause().stop();
        }
        e.controller.destroy();
        windows(); // closes what it left open
    }

    /** The activity a window belongs to, or null for the application's own (toasts, overlays). */
    private static Activity owner(View root) {
        android.content.Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Follows the activities started and finished since the last look; true when anything changed. */
    private boolean follow() {
        boolean changed = false;
        if (stack.isEmpty()) {
            return false;
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = next.intent;
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(intent, next.requestCode);
            } else if (!android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) { // granted below
                hostIntents.add(intent);
                log.println("[host] " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()));
            }
        }
        Entry front = stack.peek();
        ShadowActivity.PermissionsRequest asked = shadowOf(front.controller.get()).getLastRequestedPermission();
        if (asked != null && asked != front.permissionsAsked) {
            // the user grants what the app asks for
            front.permissionsAsked = asked;
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            front.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            changed = true;
        }
        for (Entry e : new ArrayList<>(stack)) {
            Activity a = e.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = stack.peek() == e;
            stack.remove(e);
            destroy(e);
            changed = true;
            if (wasTop && !stack.isEmpty()) {
                Entry top = stack.peek();
                if (e.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(a);
                    shadowOf(top.controller.get()).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
                }
                if (top.stopped) {
                    top.controller.restart().resume();
                    top.stopped = false;
                }
                log.println("== " + top.controller.get().getClass().getName());
            }
        }
        return changed;
    }

    /** Runs the main looper, with the clock, until the app has been quiet for a while (network replies included). */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long horizon = SystemClock.uptimeMillis() + 2000;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 8; i++) {
            boolean busy = !main.isIdle();
            main.idle();
            Duration next = main.getNextScheduledTaskTime();
            // the clock does not leap ahead while the app waits on real I/O: a timer set to follow a request fires after it
            // nor past its horizon, unless a toast waits behind the one shown: that one shows once its time is up
            if (!next.isZero() && (next.toMillis() <= horizon || toastsQueued()) && !requestsInFlight()) {
                main.idleFor(Duration.ofMillis(Math.max(0, next.toMillis() - SystemClock.uptimeMillis())));
                busy = true;
            }
            busy |= follow() | ringAlarms();
            if (frame() && SystemClock.uptimeMillis() < horizon) {
                main.idleFor(Duration.ofMillis(16));
                busy = true;
            }
            seeToasts();
            boolean waiting = requestsInFlight();
            quiet = busy || waiting ? 0 : quiet + 1;
            if (!busy || waiting) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Prints the toasts shown since the last look (platform and SuperToast), in order. */
    private void seeToasts() {
        List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        for (; platformToasts < shown.size(); platformToasts++) {
            toasted(text(shown.get(platformToasts)));
        }
        for (View root : windows()) {
            if (isToast(root) && seenToasts.add(root)) {
                toasted(texts(root));
            }
        }
    }

    /** True while a SuperToast waits in the queue behind the one shown. */
    private static boolean toastsQueued() {
        try {
            Field manager = com.github.johnpersano.supertoasts.ManagerSuperToast.class.getDeclaredField("mManagerSuperToast");
            manager.setAccessible(true);
            Object instance = manager.get(null);
            Field queue = com.github.johnpersano.supertoasts.ManagerSuperToast.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            return instance != null && ((java.util.Queue<?>) queue.get(instance)).size() > 1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while the app's HTTP requests and image loads (xUtils' thread pools) or its AsyncTasks are running or queued. */
    private static boolean requestsInFlight() {
        return busy(pool(com.lidroid.xutils.HttpUtils.class)) || busy((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR)
                || busy(pool(com.lidroid.xutils.BitmapUtils.class));
    }

    /** The thread pool a class of xUtils' stand-in keeps in its EXECUTOR. */
    private static java.util.concurrent.ThreadPoolExecutor pool(Class<?> owner) {
        try {
            Field executor = owner.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            return (java.util.concurrent.ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean busy(java.util.concurrent.ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** A toast's window (an overlay of that type that takes touches, such as the alarm's, is not one). */
    private static boolean isToast(View root) {
        return type(root) == android.view.WindowManager.LayoutParams.TYPE_TOAST
                && (flags(root) & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    /** Draws a frame of each window that has a view animation running, as the display would; true if any had. */
    private boolean frame() {
        boolean animating = false;
        for (View root : windows()) {
            if (animating(root)) {
                try {
                    Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                    attachInfo.setAccessible(true);
                    Object info = attachInfo.get(root);
                    Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                    drawingTime.setAccessible(true);
                    drawingTime.setLong(info, SystemClock.uptimeMillis());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                // on a canvas as large as the window: a view outside the canvas is not drawn, nor is its animation run
                if (screen == null || screen.getWidth() < root.getWidth() || screen.getHeight() < root.getHeight()) {
                    screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(screen));
                ended(root);
                animating = true;
            }
        }
        return animating;
    }

    /** An ended view animation as the display's last frame of it has it: the view hears of the end (onAnimationEnd). */
    private static void ended(View v) {
        android.view.animation.Animation a = v.getAnimation();
        if (a != null && a.hasEnded() && v.getParent() instanceof ViewGroup) {
            try {
                java.lang.reflect.Method finish = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, android.view.animation.Animation.class);
                finish.setAccessible(true);
                finish.invoke(v.getParent(), v, a);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ended(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static boolean animating(View v) {
        if (v.getAnimation() != null && !v.getAnimation().hasEnded()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (animating(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets time pass on the app's clock (timers, polling, alarms), then settles. */
    public void waitFor(Duration time) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // in steps from one task or alarm to the next (a toast shows at least 2 s: none is missed)
        for (long left = time.toMillis(); left > 0; ) {
            long next = main.getNextScheduledTaskTime().isZero() ? left : main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            long step = Math.min(left, Math.max(0, Math.min(nextAlarm(), Math.max(250, next))));
            main.idleFor(Duration.ofMillis(step));
            waited += step;
            System.setProperty(PhoneClock.OFFSET, String.valueOf(waited));
            left -= step;
            if (ringAlarms()) {
                settle();
            }
            seeToasts();
        }
        settle();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
    }

    /** How long until an alarm of the app is due, on the clock of its type. */
    private long dueIn(ShadowAlarmManager.ScheduledAlarm alarm) {
        boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
        return alarm.triggerAtTime - (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
    }

    private long nextAlarm() {
        long next = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            next = alarm.operation == null ? next : Math.min(next, dueIn(alarm));
        }
        return next;
    }

    /** Delivers the app's alarms that are due, as the phone does; a repeating one is set again for its next time. */
    private boolean ringAlarms() {
        boolean rang = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            long late = -dueIn(alarm);
            if (late < 0 || alarm.operation == null) {
                continue;
            }
            alarmManager().cancel(alarm.operation);
            if (alarm.interval > 0) {
                alarmManager().setRepeating(alarm.type, alarm.triggerAtTime + (late / alarm.interval + 1) * alarm.interval, alarm.interval, alarm.operation);
            }
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            log.println("[host] alarm " + intent.getAction());
            try {
                if (shadowOf(alarm.operation).isBroadcast()) {
                    app.sendBroadcast(intent); // from the system, to the app's process: the receiver gets the app's context
                } else {
                    alarm.operation.send();
                }
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            rang = true;
        }
        return rang;
    }

    /** True for a window of an activity under the top one: the phone hides those (its dialogs too). */
    private boolean behind(View root) {
        for (Entry e : stack) {
            Activity a = e.controller.get();
            if (e != stack.peek() && (root == a.getWindow().getDecorView() || owner(root) == a)) {
                return true;
            }
        }
        return false;
    }

    /** The windows shown now, the topmost last: activities, dialogs, popups, overlays. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View v : new ArrayList<>((List<View>) views.get(instance))) {
                Activity owner = owner(v);
                if (owner != null && owner.isDestroyed()) {
                    // as Android does, a window of an activity that has ended (a dialog it never dismissed, or showed
                    // too late) is closed
                    log.println("[host] " + owner.getClass().getSimpleName() + " left a window open; closed");
                    owner.getWindowManager().removeViewImmediate(v);
                } else if ((v.isShown() || v.getVisibility() == View.VISIBLE) && !behind(v)) {
                    shown.add(v);
                }
            }
            // an activity's own window lies under its dialogs and popups, even those it showed before it was added
            shown.sort(java.util.Comparator.comparing(v -> type(v) != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view so named in the windows shown, the topmost first (see {@link #find(View, String)}). */
    public View find(String name) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The view so named where a finger reaches it: the topmost window that takes touches, or a window behind that one
     * when it lets the touches outside it through (a non-focusable popup, such as a field's error); never behind a dialog.
     */
    public View reach(String name) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if ((flags(roots.get(i)) & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            View v = find(roots.get(i), name);
            if (v != null || takesAllTouches(roots.get(i))) {
                return v;
            }
        }
        return null;
    }

    private static int flags(View root) {
        android.view.ViewGroup.LayoutParams p = root.getLayoutParams();
        return p instanceof android.view.WindowManager.LayoutParams ? ((android.view.WindowManager.LayoutParams) p).flags : 0;
    }

    private static int type(View root) {
        android.view.ViewGroup.LayoutParams p = root.getLayoutParams();
        return p instanceof android.view.WindowManager.LayoutParams ? ((android.view.WindowManager.LayoutParams) p).type : 0;
    }

    /** True for a window that takes every touch, outside it too (a dialog, a focusable popup): none reaches those behind. */
    private static boolean takesAllTouches(View root) {
        return (flags(root) & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /** True when a window that takes all touches (a dialog, a focusable popup) lies over the activity's own. */
    private boolean covered(Activity a) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0 && roots.get(i) != a.getWindow().getDecorView(); i--) {
            if (takesAllTouches(roots.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A shown view of that window named by its id, else its text (or the text's first line), else its hint, else its
     * class or one it extends; NAME#n is the n-th of several (from 1, in layout order).
     */
    private View find(View root, String name) {
        int n = 1;
        java.util.regex.Matcher numbered = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(name);
        if (numbered.matches()) {
            name = numbered.group(1);
            n = Integer.parseInt(numbered.group(2));
        }
        for (int by = 0; by < 4; by++) {
            List<View> found = new ArrayList<>();
            collect(root, name, by, found);
            if (!found.isEmpty()) {
                return n <= found.size() ? found.get(n - 1) : null;
            }
        }
        return null;
    }

    /** True if the class or one it extends has that simple name (EditText names an AppCompatEditText too). */
    private static boolean isA(Class<?> c, String name) {
        return c != null && (name.equals(c.getSimpleName()) || isA(c.getSuperclass(), name));
    }

    private void collect(View v, String name, int by, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
        CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
        if (by == 0 ? name.equals(idName(v))
                : by == 1 ? text != null && (name.equals(text) || name.equals(text.split("\n", 2)[0]))
                : by == 2 ? hint != null && name.equals(hint.toString())
                : isA(v.getClass(), name)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), name, by, found);
            }
        }
    }

    /** Clicks the view so named in the topmost window (a list row through its list), else the options-menu item. */
    public void click(String name) {
        View v = reach(name);
        Activity a = activity();
        if (v != null) {
            click(v);
        } else if (a == null || covered(a) || !clickMenu(name)) {
            throw new IllegalArgumentException("nothing to click: " + name);
        }
        settle();
    }

    /** As a finger's tap: the view or the nearest parent that takes clicks, if enabled (a disabled one does nothing). */
    private void click(View v) {
        for (View c = v; c != null; c = parent(c)) {
            if (c.hasOnClickListeners() || c.isClickable()) {
                if (c.isEnabled()) {
                    c.performClick();
                }
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                if (list.isEnabled()) {
                    list.performItemClick(c, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
    }

    private boolean clickMenu(String idOrText) {
        Activity a = activity();
        if (a == null) {
            return false;
        }
        // the activity's options menu; else the toolbar's own, for a screen whose onCreateOptionsMenu skips super
        Menu menu = shadowOf(a).getOptionsMenu();
        View toolbar = a.findViewById(R.id.toolbar);
        for (Menu m : new Menu[]{menu, toolbar instanceof android.support.v7.widget.Toolbar ? ((android.support.v7.widget.Toolbar) toolbar).getMenu() : null}) {
            for (int i = 0; m != null && i < m.size(); i++) {
                MenuItem item = m.getItem(i);
                if (idOrText.equals(String.valueOf(item.getTitle())) || idOrText.equals(name(item.getItemId()))) {
                    if (m == menu) {
                        a.onOptionsItemSelected(item);
                    } else {
                        m.performIdentifierAction(item.getItemId(), 0);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the view with that id name. */
    public String text(String id) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text view " + id);
        }
        return ((TextView) v).getText().toString();
    }

    public void type(String name, String text) {
        View v = reach(name);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text field " + name);
        }
        ((TextView) v).setText(text);
        settle();
    }

    public void back() {
        List<View> roots = windows();
        roots.removeIf(AppDriver::isToast);
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        Activity a = activity();
        if (top != null && a != null && top != a.getWindow().getDecorView()) {
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (a != null) {
            a.onBackPressed();
        }
        settle();
    }

    public String dump() {
        StringBuilder sb = new StringBuilder();
        Activity a = activity();
        sb.append("activity ").append(a == null ? "-" : a.getClass().getName()).append('\n');
        for (View root : windows()) {
            sb.append("window ").append(root == (a == null ? null : a.getWindow().getDecorView()) ? "(activity)" : "(" + root.getClass().getSimpleName() + (owner(root) == null ? "" : " of " + owner(root).getClass().getSimpleName()) + ")").append('\n');
            dump(root, "  ", sb);
        }
        return sb.toString();
    }

    private void dump(View v, String indent, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
        if (v instanceof android.support.design.widget.CollapsingToolbarLayout) { // a title it draws itself
            text = String.valueOf(((android.support.design.widget.CollapsingToolbarLayout) v).getTitle());
        }
        String hint = v instanceof EditText && ((EditText) v).getHint() != null ? ((EditText) v).getHint().toString() : "";
        boolean reached = id == null && text.isEmpty() && hint.isEmpty() && (v instanceof EditText || v.hasOnClickListeners());
        if (id != null || !text.isEmpty() || !hint.isEmpty() || reached) {
            sb.append(indent).append(v.getClass().getSimpleName());
            if (reached) { // by its class, the name that reaches it
                List<View> same = new ArrayList<>();
                collect(v.getRootView(), v.getClass().getSimpleName(), 3, same);
                sb.append('#').append(same.indexOf(v) + 1);
            }
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            if (!hint.isEmpty() && text.isEmpty()) {
                sb.append(" (").append(hint).append(')');
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), id != null || !text.isEmpty() ? indent + "  " : indent, sb);
            }
        }
    }

    private String idName(View v) {
        return v.getId() == View.NO_ID ? null : name(v.getId());
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws the windows, the topmost last, into a PNG. */
    public File shot(File file) throws IOException {
        List<View> roots = windows();
        int w = 0;
        int h = 0;
        for (View root : roots) {
            w = Math.max(w, root.getWidth());
            h = Math.max(h, root.getHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int save = canvas.save();
            canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A finger on v's window from (x, y) to (toX, toY), in v's own coordinates: a tap when they are equal, else a drag. */
    public void touch(View v, float x, float y, float toX, float toY) {
        gesture(v, x, y, toX, toY, 0);
    }

    /** A tap at (x, y) of the view so named in the topmost window, in its own coordinates. */
    public void touch(String name, float x, float y) {
        gesture(reachable(name), x, y, x, y, 0);
    }

    /** A finger held on the middle of the view so named until it counts as a long press, then lifted. */
    public void longPress(String name) {
        View v = reachable(name);
        gesture(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f, 2 * android.view.ViewConfiguration.getLongPressTimeout());
    }

    /**
     * A finger put down on the view so named, moved and lifted, in its own coordinates; on a list whose rows lift on a
     * long press (a drag-sort list) it is first held still until the row lifts, as a user does there.
     */
    public void drag(String name, float x, float y, float toX, float toY) {
        View v = reachable(name);
        boolean lifts = false;
        for (View c = v; c != null; c = parent(c)) {
            lifts |= c instanceof AdapterView && ((AdapterView<?>) c).getOnItemLongClickListener() != null;
        }
        gesture(v, x, y, toX, toY, lifts ? 2 * android.view.ViewConfiguration.getLongPressTimeout() : 0);
    }

    private static View parent(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    private View reachable(String name) {
        View v = reach(name);
        if (v == null) {
            throw new IllegalArgumentException("nothing to touch: " + name);
        }
        return v;
    }

    private void gesture(View v, float x, float y, float toX, float toY, long hold) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        if (hold > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        }
        long moved = SystemClock.uptimeMillis();
        for (int i = 1; i <= 10 && (x != toX || y != toY); i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, moved + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    at[0] + x + (toX - x) * i / 10, at[1] + y + (toY - y) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, moved + 250, android.view.MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        settle();
    }

    /**
     * Puts the user in place as the older login (AuthorizePage) does: the token, the UserModel user/getByToken gives,
     * and the table of the group's shifts.
     */
    public void oldLogIn(Backend backend, String token) {
        AppContext context = (AppContext) app;
        context.setAccess_token(token);
        String user = backend.object("GET", "user/getByToken", null, "accessToken", token).optJSONObject("data").toString();
        context.setUserModel(GsonBuilderUtil.create().fromJson(user, UserModel.class));
        new NursingShiftsController(context).setNursingShifts();
        settle();
    }

    /**
     * The browser's part for the WebView shown (under Robolectric it renders nothing): submits the form of the page
     * it was given, its own inputs kept and these name, value pairs filled in; a redirect goes to the page's
     * WebViewClient (loaded if that does not take it), another answer is shown in the WebView.
     */
    public void submitWebForm(String... fields) {
        android.webkit.WebView web = webView(windows().toArray(new View[0]));
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form[^>]*method=\"(\\w+)\"[^>]*action=\"([^\"]*)\"").matcher(page);
        form.find();
        java.util.Map<String, String> values = new java.util.LinkedHashMap<>();
        java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(page);
        while (input.find()) {
            values.put(input.group(1), input.group(2) == null ? "" : android.text.Html.fromHtml(input.group(2)).toString());
        }
        for (int i = 0; i < fields.length; i += 2) {
            values.put(fields[i], fields[i + 1]);
        }
        try {
            StringBuilder query = new StringBuilder();
            for (java.util.Map.Entry<String, String> e : values.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            boolean get = form.group(1).equalsIgnoreCase("get");
            java.net.URL url = new java.net.URL(new java.net.URL(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl), form.group(2) + (get ? "?" + query : ""));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(form.group(1).toUpperCase());
            if (!get) {
                c.setDoOutput(true);
                c.getOutputStream().write(query.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            String location = c.getHeaderField("Location");
            if (c.getResponseCode() / 100 == 3 && location != null) {
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location)) {
                    web.loadUrl(location);
                }
            } else {
                java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                web.loadDataWithBaseURL(url.toString(), new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8), "text/html", "utf-8", url.toString());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The text of the page the WebView shown was last given, its markup dropped. */
    public String webPage() {
        return android.text.Html.fromHtml(shadowOf(webView(windows().toArray(new View[0]))).getLastLoadDataWithBaseURL().data).toString();
    }

    private static android.webkit.WebView webView(View... views) {
        for (View v : views) {
            android.webkit.WebView web = v instanceof android.webkit.WebView ? (android.webkit.WebView) v : null;
            for (int i = 0; web == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                web = webView(((ViewGroup) v).getChildAt(i));
            }
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** A quick horizontal swipe of dx pixels (negative: to the left) that no view under it takes: it goes to the activity. */
    public void fling(float dx) {
        Activity a = activity();
        long t = SystemClock.uptimeMillis();
        float x = 360 - dx / 2;
        a.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 400, 0));
        a.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x + dx / 2, 400, 0));
        a.onTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x + dx, 400, 0));
        settle();
    }
}
