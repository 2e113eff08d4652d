/*
 * Turns one published app entry into display values. The constructor converts the raw SDK level
 * and the byte size into readable strings and keeps the other arguments as given.
 */
package com.syvolin.model;

import com.syvolin.manager.AgentManager;

/**
 * A published app build (the main app or an agent's): shown texts, version code for comparing.
 */
public class AgentAppInfo {
    public String UMENG_CHANNEL;
    public String AGENT_TAG;
    public String appName;
    public String sysName;
    public String versionName;
    public String versionCode;
    // 最低系统版本，如 "5.0"
    public String minSdk;
    // 安装包大小，如 "12.5M"
    public String fileSize;

    public AgentAppInfo(String UMENG_CHANNEL, String AGENT_TAG, String label, String sys_name, String version,
                        String version_code, String sdk_version, int file_size) {
        this.UMENG_CHANNEL = UMENG_CHANNEL;
        this.AGENT_TAG = AGENT_TAG;
        this.appName = label;
        this.sysName = sys_name;
        this.versionName = version;
        this.versionCode = version_code;
        // An SDK level found in AgentManager's map is shown by its mapped name, and a level the
        // map lacks is kept as the raw string.
        String release = AgentManager.getAndroidLevelHashMap().get(sdk_version);
        this.minSdk = release != null ? release : sdk_version;
        // Bytes are converted to megabytes with one decimal, so 13107200 bytes gives "12.5M".
        this.fileSize = String.format("%.1fM", file_size / 1024f / 1024f);
    }
}
