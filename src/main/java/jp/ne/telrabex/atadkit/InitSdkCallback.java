/*
 * Callback that receives the SDK's init status and manifest validation status.
 */
package jp.ne.telrabex.atadkit;

public interface InitSdkCallback {

    void onSdkInitialized(int initStatus, int manifestStatus);
}
