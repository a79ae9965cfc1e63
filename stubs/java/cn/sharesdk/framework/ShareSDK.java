// Stand-in for ShareSDK (cn.sharesdk.framework): hands out a Platform that reports it isn't available.
package cn.sharesdk.framework;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
