package com.dordenor.doushang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Runs the app in Robolectric as a device would: starts an activity, lets the main looper run,
 * starts what the app starts, hands results back, holds another app's request until it is
 * answered (and, for the start, allows the permissions it asks for), and tells what is on the screen.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    /** The permissions allowed in this process. */
    public static final Set<String> GRANTED = new TreeSet<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Whether the permissions that the app asks for are allowed, as the start's user does; a test answers them itself. */
    public boolean allows;
    /** What the device showed besides the screens: other apps' requests and allowed permissions. */
    public final List<String> events = new ArrayList<>();
    private final Map<VideoView, String> prepared = new WeakHashMap<>();
    private Intent request;
    private Activity requester;
    private int shots, toasts;

    /** Creates the manifest's services so that binding to them connects, as on a device. */
    public AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                ComponentName cn = new ComponentName(app, si.name);
                Service service = Robolectric.buildService(Class.forName(si.name).asSubclass(Service.class)).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, service.onBind(new Intent().setComponent(cn)));
                services.put(si.name, service);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int target = stack.size() - 1;
        while (target >= 0 && stack.get(target).get().getClass() != cls) target--;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && target >= 0) {
            // as Android does in the standard launch mode: the target and all above it close, a new one starts
            for (int top = stack.size() - 1; top >= target; top--) {
                intents.remove(top);
                (top == stack.size() - 1 ? stack.remove(top).pause() : stack.remove(top)).stop().destroy();
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        stack.add(c);
        intents.add(intent);
        return c.get();
    }

    /** Starts the given screen by intent and lets it load. */
    public Activity open(Class<?> cls) throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), cls));
        return run(1500);
    }

    /** Clicks the shown text and returns the toast that the app shows then. */
    public String toastAfter(String clickText) throws Exception {
        ShadowToast.reset();
        if (!click(clickText)) throw new AssertionError("not shown: " + clickText);
        run(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view with the given id and returns the toast that the app shows then. */
    public String toastAfterClick(String idName) throws Exception {
        ShadowToast.reset();
        if (!view(idName).performClick()) throw new AssertionError("no click on " + idName);
        run(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for the given time: main looper, worker threads, started and finished activities. */
    public Activity run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null) {
                if (next.getComponent() != null) start(next);
                else if (allows && next.getAction() != null && next.getAction().contains("ALL_FILES_ACCESS_PERMISSION")) {
                    grant("android.permission.MANAGE_EXTERNAL_STORAGE");
                    events.add("allowed: all files access");
                    shadowOf(front()).receiveResult(next, Activity.RESULT_CANCELED, null);
                } else if (!stack.isEmpty() && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    if (Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE).contains(next.getAction())) {
                        request = next;
                        requester = front();
                    }
                    events.add("request to another app: " + next);
                }
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (!stack.isEmpty()) frame(front().getWindow().getDecorView());
            ShadowActivity.PermissionsRequest asked = stack.isEmpty() || !allows ? null : shadowOf(front()).getLastRequestedPermission();
            if (asked != null && answered.add(asked)) {
                for (String p : asked.requestedPermissions) grant(p);
                events.add("allowed: " + String.join(", ", asked.requestedPermissions));
                front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            for (; service != null; service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
                // Robolectric records a bindService intent as started too: the app's start requests carry extras
                Service s = services.get(service.getComponent().getClassName());
                if (s != null && (service.getExtras() != null || service.getAction() != null)) s.onStartCommand(service, 0, 1);
            }
            while (!stack.isEmpty() && front().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Intent started = intents.remove(intents.size() - 1);
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity prev = front();
                    try {
                        shadowOf(prev).receiveResult(started, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // started with startActivity: no result to hand back
                    }
                    stack.get(stack.size() - 1).resume().windowFocusChanged(true);
                }
            }
        }
        return front();
    }

    /**
     * What a phone's frame does besides drawing: scrolls move on (a pager's page settles) and a
     * VideoView prepares the video it was given (when the media shadows know it) and tells its listener.
     */
    private void frame(View v) {
        v.computeScroll();
        if (v instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) v);
            String path = video.getVideoPath() != null ? video.getVideoPath() : video.getVideoURIString();
            if (path == null || path.equals(prepared.put((VideoView) v, path))) return;
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(v.getContext(), Uri.parse(path));
                player.prepare();
                video.setDuration(player.getDuration());
                if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(player);
            } catch (Exception unknownToTheShadows) {
                // no media info was given for it: it stays unprepared
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Allows a permission as the user would; all-files access is an app op. */
    public static void grant(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        GRANTED.add(permission);
        shadowOf(app).grantPermissions(permission);
        if (permission.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
            ((ShadowAppOpsManager) Shadow.extract(app.getSystemService(AppOpsManager.class))).setMode(
                    AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
    }

    /** Answers the pending request of another app with a file, as the gallery (with its MediaStore URI) or the camera would. */
    public boolean answer(File file, Uri uri) throws Exception {
        if (request == null) return false;
        Intent asked = request, result = new Intent().setData(uri);
        request = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            result = new Intent().putExtra("data", BitmapFactory.decodeFile(file.getPath()));
            if (out != null) try (OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
                Files.copy(file.toPath(), o);
                result = null;
            }
        }
        shadowOf(requester).receiveResult(asked, Activity.RESULT_OK, result);
        return true;
    }

    /** The texts of the toasts shown since the last call. */
    public List<String> toasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> out = new ArrayList<>();
        for (int i = toasts > shown.size() ? 0 : toasts; i < shown.size(); i++) {
            String text = ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text");
            if (text == null && shown.get(i).getView() != null) collect(shown.get(i).getView(), out);
            else out.add(text);
        }
        toasts = shown.size();
        return out;
    }

    private static Activity owner(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The dialog that the front activity shows, if any. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == front()) return shown.get(i);
        }
        return null;
    }

    /** The popup window that the front activity shows, if any. */
    public PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && (owner(p.getContentView().getContext()) == front() || p.getContentView()
                .getRootView().getApplicationWindowToken() == front().getWindow().getDecorView().getWindowToken()) ? p : null;
    }

    /** The front activity's windows, the top one first: a popup window, a dialog, the activity. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        if (popup() != null) out.add(popup().getContentView().getRootView());
        if (dialog() != null) out.add(dialog().getWindow().getDecorView());
        out.add(front().getWindow().getDecorView());
        return out;
    }

    /**
     * Clicks the view on screen (top window first) whose text, id name or content description is
     * the given one, or the nearest clickable parent of it; a row of a list, grid or list dialog gets
     * its item click, and a label over a control is tapped. "NAME N" clicks the Nth of several such views.
     */
    public boolean click(String target) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) find(root, target, found);
        String[] nth = target.split(" (?=\\d+$)");
        if (found.isEmpty() && nth.length == 2) {
            for (View root : windows()) find(root, nth[0], found);
            int n = Integer.parseInt(nth[1]);
            found = n <= found.size() ? found.subList(n - 1, n) : new ArrayList<>();
        }
        for (View v : found) {
            for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) return v.performClick();
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    if (list.performItemClick(v, position, list.getItemIdAtPosition(position))) return true;
                    break;
                }
            }
        }
        for (View v : found) { // a label over a control: the tap reaches what lies under it
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (drag(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f)) return true;
        }
        return false;
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    /** The view with the given id name in the front activity's windows, the top one first. */
    public View view(String idName) {
        int id = front().getResources().getIdentifier(idName, "id", front().getPackageName());
        for (View root : windows()) if (root.findViewById(id) != null) return root.findViewById(id);
        return null;
    }

    /** Touches down at (x1, y1), moves to (x2, y2) and lifts, in the view's own pixels; tells whether the touch was taken. */
    public boolean drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        boolean taken = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x2, y2, 0));
        return taken;
    }

    /** Shown and not moved sideways out of its window (a pager's other pages); a view below the fold counts. */
    private static boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int width = v.getRootView().getWidth();
        return v.isShown() && (width == 0 || (at[0] >= 0 ? at[0] < width : at[0] + v.getWidth() > 0));
    }

    private static String name(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException generatedId) {
            return "";
        }
    }

    private static void find(View v, String target, List<View> found) {
        if (!onScreen(v)) return;
        if (v instanceof TextView && target.contentEquals(((TextView) v).getText()) || target.equals(name(v))
                || v.getContentDescription() != null && target.contentEquals(v.getContentDescription())) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), target, found);
        }
    }

    /** The texts shown on the front activity's windows (a dialog's and a popup's too), and [the names] of controls without text. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) collect(windows.get(i), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!onScreen(v)) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        else if (v.getContentDescription() != null) out.add("[" + v.getContentDescription() + "]");
        else if (v.isClickable() && !name(v).isEmpty()) out.add("[" + name(v) + "]");
        if (v instanceof WebView) out.add("web page: " + ((WebView) v).getUrl());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** A prepared VideoView's surface shows the video (its frame at the start) where the view is seen. */
    private void videos(View v, Canvas canvas) {
        Rect seen = new Rect();
        if (v instanceof VideoView && prepared.get(v) != null && v.getGlobalVisibleRect(seen)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            try {
                retriever.setDataSource(v.getContext(), Uri.parse(prepared.get(v)));
                Bitmap frame = retriever.getFrameAtTime();
                canvas.save();
                canvas.clipRect(seen);
                if (frame != null) canvas.drawBitmap(frame, null, new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()), null);
                canvas.restore();
            } catch (Exception unknownToTheShadows) {
                // no media info was given for it: the surface shows nothing
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) videos(((ViewGroup) v).getChildAt(i), canvas);
        }
    }

    /** Draws the front window (and a shown dialog and popup window over it, centred) to target/screens/NN_Name.png. */
    public File screenshot() throws Exception {
        View decor = front().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View dv = windows.get(i);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            videos(dv, canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, String.format("%02d_%s.png", ++shots, front().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
