// Stand-in for Umeng share's platform keys: kept, but no share service uses them here.
package com.umeng.socialize;

public final class PlatformConfig {

    static String weixinId;
    static String weixinSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
