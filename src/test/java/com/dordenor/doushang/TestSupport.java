package com.dordenor.doushang;

import android.os.Environment;

import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.utils.SharedPreferencesUtils;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;

import local.backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the start and the tests set up before the app runs. */
public class TestSupport {
    /** Starts the backend stand-in and mounts the storage; for a test, also forgets what an earlier run of the app kept. */
    public static void startBackend() {
        BackendServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard"); // its volume, where the app may be given all-files access
        if (System.getProperty("start.args") != null) return; // the start keeps the device's saved user
        try { // a test: the stand-in's seed data and no saved user
            BackendServer.useDataDir(Files.createTempDirectory("backend").toFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
        WeixinUser.Instance().clear(RuntimeEnvironment.getApplication());
        // a new process: FileProvider's cached roots are gone, and neither app's picture scan has run
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        for (Class<?> scan : new Class<?>[] {com.dordenor.doushang.data.GetImageFolderSingleInstance.class,
                com.welvevia.kuaiqu.data.GetImageFolderSingleInstance.class}) {
            ReflectionHelpers.setStaticField(scan, "instance", null);
            ReflectionHelpers.setStaticField(scan, "HasFinishScan", false);
            ReflectionHelpers.setStaticField(scan, "mImgs", new ArrayList<File>());
            ReflectionHelpers.setStaticField(scan, scan.getName().contains("kuaiqu") ? "mImageFolders" : "mImageFloders", new ArrayList<>());
        }
    }

    /** Registers the user on the login screen and logs in with it. */
    public static void logIn(AppDriver driver, String name) throws Exception {
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
        driver.open(LoginUserActivity.class);
        driver.type("username", name);
        driver.type("password", "secret1");
        if (!SharedPreferencesUtils.getSelectedReadTag(RuntimeEnvironment.getApplication())) driver.view("selected_image_button").performClick();
        driver.click("注册新用户");
        driver.run(1500);
        driver.click("登录");
        driver.run(1500);
        assertEquals(name, LoginUserManager.getLogingUser().getUsername());
        if (driver.front() instanceof LoginUserActivity) driver.front().finish();
        driver.run(300);
    }
}
