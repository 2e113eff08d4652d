package com.dordenor.doushang;

import android.app.Activity;
import android.content.Intent;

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
import java.io.InputStreamReader;

/**
 * Starts the program in Robolectric (not a test: surefire does not pick this name). With no
 * arguments it starts the manifest's launcher activity; given an activity class and extras as
 * key=value, that activity, as `am start` does. Each activity that comes to the front is printed
 * with its texts and saved as a PNG under target/screens/. Then it reads commands from standard
 * input: `click TEXT`, `type ID TEXT`, `wait MILLIS`, `back`, `quit`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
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
        TestSupport.startBackend();
        AppDriver driver = new AppDriver();
        String[] arguments = System.getProperty("start.args", "").isEmpty() ? new String[0]
                : System.getProperty("start.args").split("\n");
        Intent intent;
        if (arguments.length == 0) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), arguments[0]);
            for (int i = 1; i < arguments.length; i++) {
                String[] kv = arguments[i].split("=", 2);
                intent.putExtra(kv[0], kv[1]);
            }
        }
        driver.start(intent);
        show(driver, driver.run(1500));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] cmd = line.trim().split(" ", 3);
            if (cmd[0].equals("click")) {
                System.out.println(driver.click(line.trim().substring(6)) ? "clicked" : "no such text shown");
            } else if (cmd[0].equals("type") && cmd.length == 3) {
                driver.type(cmd[1], cmd[2]);
            } else if (cmd[0].equals("back")) {
                driver.front().onBackPressed();
            } else if (cmd[0].equals("wait") && cmd.length > 1) {
                driver.run(Long.parseLong(cmd[1]));
            }
            Activity front = driver.run(1000);
            if (front == null) break;
            show(driver, front);
        }
    }

    private static void show(AppDriver driver, Activity front) throws Exception {
        if (front == null) {
            System.out.println("== no activity in front");
            return;
        }
        System.out.println("== " + front.getClass().getName() + (driver.dialog() != null ? " (with dialog)" : ""));
        for (String text : driver.texts()) System.out.println("   " + text.replace('\n', ' '));
        System.out.println("   screen: " + driver.screenshot());
    }
}
