package com.ixdetra.nursing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
    private android.widget.Toast lastToast;
    private final List<String> toasts = new ArrayList<>();
    private final java.util.Set<View> seenToasts = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public AppDriver(String serverAddress, PrintStream log) {
        this.log = log;
        URLs.saveServerAdd(app, serverAddress);
    }

    /** The launcher activity of the manifest, or the named one. */
    public Activity start(String activityClass) {
        Intent intent = activityClass == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activityClass);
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
            } else {
                hostIntents.add(intent);
                log.println("[host] " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()));
            }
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
            if (!next.isZero() && next.toMillis() <= horizon && !requestsInFlight()) {
                main.idleFor(Duration.ofMillis(Math.max(0, next.toMillis() - SystemClock.uptimeMillis())));
                busy = true;
            }
            busy |= follow();
            if (frame() && SystemClock.uptimeMillis() < horizon) {
                main.idleFor(Duration.ofMillis(16));
                busy = true;
            }
            android.widget.Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                toasted(ShadowToast.getTextOfLatestToast());
            }
            for (View root : windows()) {
                if (isToast(root) && seenToasts.add(root)) {
                    StringBuilder text = new StringBuilder();
                    texts(root, text);
                    toasted(text.toString().trim());
                }
            }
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

    /** True while the app's HTTP requests (xUtils' thread pool) or its AsyncTasks are running or queued. */
    private static boolean requestsInFlight() {
        try {
            Field executor = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) executor.get(null);
            java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isToast(View root) {
        return root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_TOAST;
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
                root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
                animating = true;
            }
        }
        return animating;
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

    /** Lets time pass on the app's clock (timers, polling), then settles. */
    public void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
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
                if (v.isShown() || v.getVisibility() == View.VISIBLE) {
                    shown.add(v);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public View find(String idOrText) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), idOrText, true);
            if (v == null) {
                v = find(roots.get(i), idOrText, false);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(View v, String idOrText, boolean byId) {
        if (!v.isShown()) {
            return null;
        }
        if (byId ? idOrText.equals(idName(v)) : v instanceof TextView && idOrText.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), idOrText, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with that id name or text (a list row through its list), else the options-menu item. */
    public void click(String idOrText) {
        View v = find(idOrText);
        if (v != null) {
            click(v);
        } else if (!clickMenu(idOrText)) {
            throw new IllegalArgumentException("nothing to click: " + idOrText);
        }
        settle();
    }

    private void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners() || c instanceof Checkable && c.isClickable()) {
                c.performClick();
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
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

    public void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no text field " + id);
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
            sb.append("window ").append(root == (a == null ? null : a.getWindow().getDecorView()) ? "(activity)" : "(" + root.getClass().getSimpleName() + ")").append('\n');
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
        String hint = v instanceof EditText && ((EditText) v).getHint() != null ? ((EditText) v).getHint().toString() : "";
        if (id != null || !text.isEmpty() || !hint.isEmpty()) {
            sb.append(indent).append(v.getClass().getSimpleName());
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
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        for (int i = 1; i <= 10 && (x != toX || y != toY); i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    at[0] + x + (toX - x) * i / 10, at[1] + y + (toY - y) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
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
