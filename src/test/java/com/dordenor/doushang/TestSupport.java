package com.dordenor.doushang;

import local.backend.BackendServer;

/** What the start and the tests set up before the app runs. */
public class TestSupport {
    public static void startBackend() {
        BackendServer.start();
    }
}
