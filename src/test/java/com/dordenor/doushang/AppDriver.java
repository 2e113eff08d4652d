package com.dordenor.doushang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/**
 * Runs the app in Robolectric as a device would: starts an activity, lets the main looper run,
 * starts what the app starts, hands results back, and tells what is on the screen.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private int shots;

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
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    /** Clicks the shown view (dialog first) whose text is the given one, or the nearest clickable parent of it. */
    public boolean click(String text) {
        List<View> found = new ArrayList<>();
        find(root(), text, found);
        if (dialog() != null) find(front().getWindow().getDecorView(), text, found);
        for (View v : found) {
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            if (v != null && v.isClickable()) return v.performClick();
        }
        return false;
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    public View view(String idName) {
        return front().findViewById(front().getResources().getIdentifier(idName, "id", front().getPackageName()));
    }

    private static void find(View v, String text, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, found);
        }
    }

    /** The texts shown on the front window (a dialog's too). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(front().getWindow().getDecorView(), out);
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the front window (and a shown dialog over it) to target/screens/NN_Name.png. */
    public File screenshot() throws Exception {
        View decor = front().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        if (dialog() != null) {
            View dv = dialog().getWindow().getDecorView();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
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
