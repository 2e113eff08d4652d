package com.dordenor.doushang;

import android.os.Environment;

import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;

import local.backend.BackendServer;

import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the start and the tests set up before the app runs. */
public class TestSupport {
    /** Starts the backend stand-in, mounts the storage, and forgets what an earlier run of the app kept in memory. */
    public static void startBackend() {
        BackendServer.start();
        if (System.getProperty("start.args") == null) { // a test, not the start: the stand-in's seed data
            try {
                BackendServer.useDataDir(Files.createTempDirectory("backend").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
        WeixinUser.Instance().clear(RuntimeEnvironment.getApplication());
    }
}
