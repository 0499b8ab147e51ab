/*
 * Notified when an ad view changes state, with codes for user close and errors.
 */
package jp.ne.telrabex.atadkit.view;

public interface AdViewStateChangeListener {

    int STATE_CHANGE_CLOSED_BY_USER = 1;
    int STATE_CHANGE_NETWORK_ERROR = 2;
    int STATE_CHANGE_OTHER_ERROR = 3;

    void onStateChange(int state, AdView adWebView);
}
