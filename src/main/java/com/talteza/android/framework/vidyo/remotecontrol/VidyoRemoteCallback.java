/*
 * Receives a request's outcome; VidyoRemoteTCPConnect calls onFailed when sending fails.
 */
package com.talteza.android.framework.vidyo.remotecontrol;

public interface VidyoRemoteCallback {
    void onSuccess(VidyoRemoteResult result);
    void onFailed(VidyoRemoteResult result);
}
