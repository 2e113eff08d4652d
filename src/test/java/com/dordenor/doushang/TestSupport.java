package com.dordenor.doushang;

import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;

import local.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

/** What the start and the tests set up before the app runs. */
public class TestSupport {
    /** Starts the backend stand-in, and forgets what an earlier run of the app kept in memory. */
    public static void startBackend() {
        BackendServer.start();
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
        WeixinUser.Instance().clear(RuntimeEnvironment.getApplication());
    }
}
