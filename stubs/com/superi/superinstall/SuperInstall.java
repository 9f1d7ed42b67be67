/*
 * Stand-in for the SuperInstall install-attribution service, which no registry serves. Its server
 * matches an install to the link that led to it; here no server matched anything, so it answers an
 * empty channel and empty data unless a test's own call to setInstall has set the answer.
 */
package com.superi.superinstall;

public class SuperInstall {
    public interface InstallCallback {
        void onInstall(String channelId, Object bindData);
    }

    private static String sChannelId = "";
    private static Object sBindData = "";

    public static void setInstall(String channelId, Object bindData) {
        sChannelId = channelId;
        sBindData = bindData;
    }

    public static void getInstall(InstallCallback callback) {
        callback.onInstall(sChannelId, sBindData);
    }
}
