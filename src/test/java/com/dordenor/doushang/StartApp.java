package com.dordenor.doushang;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the program in Robolectric (not a test: surefire does not pick this name) on a phone-sized
 * window whose storage is kept under target/device/ (see Device). With no arguments it starts the
 * manifest's launcher activity; given an activity class and extras as key=value, that activity, as
 * `am start` does. Each activity that comes to the front is printed with its texts and saved as a
 * PNG under target/screens/, each toast, request to another app and allowed permission after the
 * command that caused it. The commands on standard input are listed in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp", shadows = {Device.Retriever.class, Device.Lens.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // the test class runs again in Robolectric's own class loader: hand the arguments on
        System.setProperty("start.args", String.join("\n", args));
        // the backend stand-in keeps its users and orders across starts
        System.setProperty("backend.data", System.getProperty("backend.data", "target/backend-data"));
        Result r = new JUnitCore().run(Request.method(StartApp.class, "run"));
        r.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device.boot();
        try {
            TestSupport.startBackend();
            AppDriver driver = new AppDriver();
            driver.allows = true;
            String[] arguments = System.getProperty("start.args", "").isEmpty() ? new String[0]
                    : System.getProperty("start.args").split("\n");
            driver.start(arguments.length == 0 ? RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()) : intent(arguments));
            show(driver, driver.run(1500));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (!command(driver, line.trim())) System.out.println("not done: " + line.trim());
                Activity front = driver.run(1000);
                show(driver, front);
                if (front == null) break;
            }
        } finally {
            Device.save();
        }
    }

    /**
     * An intent as `am start` builds it: -a ACTION, -d URI (a file's path becomes its file: URI), -t TYPE,
     * the activity class and string extras given as key=value; with no class, the manifest's filters choose it.
     */
    private static Intent intent(String[] words) {
        Intent intent = new Intent();
        String data = null, type = null;
        for (int i = 0; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            if (words[i].equals("-a")) intent.setAction(words[++i]);
            else if (words[i].equals("-d")) data = words[++i];
            else if (words[i].equals("-t")) type = words[++i];
            else if (kv.length == 2) intent.putExtra(kv[0], kv[1]);
            else intent.setClassName(RuntimeEnvironment.getApplication(), words[i]);
        }
        Uri uri = data == null ? null : data.contains(":") ? Uri.parse(data) : Uri.fromFile(new File(data).getAbsoluteFile());
        intent.setDataAndType(uri, type);
        if (intent.getComponent() == null) {
            ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (to != null) intent.setClassName(RuntimeEnvironment.getApplication(), to.activityInfo.name);
        }
        return intent;
    }

    /** The field with that id name, or for "-" the top window's field that the keyboard types in: the focused one, else the first. */
    private static EditText field(AppDriver driver, String idName) {
        View top = (driver.dialog() != null ? driver.dialog().getWindow() : driver.front().getWindow()).getDecorView();
        View field = !idName.equals("-") ? driver.view(idName) : top.findFocus() instanceof EditText ? top.findFocus()
                : top.getFocusables(View.FOCUS_FORWARD).stream().filter(EditText.class::isInstance).findFirst().orElse(null);
        return field instanceof EditText ? (EditText) field : null;
    }

    private static boolean command(AppDriver driver, String line) throws Exception {
        String[] cmd = line.split(" ", 3);
        String rest = line.substring(cmd[0].length()).trim();
        switch (cmd[0]) {
            case "click": return driver.click(rest);
            case "type": {
                EditText field = field(driver, cmd[1]);
                if (field == null) return false;
                field.setText(cmd.length == 3 ? cmd[2] : "");
                return true;
            }
            case "enter": { // the keyboard's action key, which sends the field's own IME action
                EditText field = field(driver, rest);
                if (field == null) return false;
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                return true;
            }
            case "copy":
                ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", rest));
                return true;
            case "back": driver.front().onBackPressed(); return true;
            case "wait": driver.run(Long.parseLong(cmd[1])); return true;
            case "open": driver.start(intent(rest.split(" "))); return true;
            case "push": {
                String[] f = new File(rest).exists() ? new String[] {rest} : rest.split(" ");
                if (!new File(f[0]).isFile()) return false;
                System.out.println("   pushed: " + Device.push(new File(f[0]), f.length > 1 ? f[1] : null));
                return true;
            }
            case "pick": {
                File f = new File(rest).getAbsoluteFile();
                if (!f.isFile()) return false;
                Uri uri = f.toPath().startsWith(Device.HOME.toPath()) ? Device.scan(f) : Device.push(f, null);
                System.out.println("   picked: " + uri);
                return driver.answer(f, uri);
            }
            case "drag": {
                String[] a = line.split(" ");
                if (driver.view(a[1]) == null) return false;
                driver.drag(driver.view(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3]), Float.parseFloat(a[4]), Float.parseFloat(a[5]));
                return true;
            }
            default: return false;
        }
    }

    private static void show(AppDriver driver, Activity front) throws Exception {
        for (String event : driver.events) System.out.println("== " + event);
        driver.events.clear();
        for (String toast : driver.toasts()) System.out.println("   toast: " + toast);
        if (front == null) {
            System.out.println("== no activity in front");
            return;
        }
        System.out.println("== " + front.getClass().getName() + (driver.dialog() != null ? " (with dialog)" : "")
                + (driver.popup() != null ? " (with popup window)" : ""));
        for (String text : driver.texts()) System.out.println("   " + text.replace('\n', ' '));
        System.out.println("   screen: " + driver.screenshot());
    }
}
