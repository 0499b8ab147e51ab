/*
 * Common controls for ad views: refresh, stop, and a settable state-change listener.
 */
package jp.ne.telrabex.atadkit.view;

public interface AdView {

    void refreshAd();

    void stopAd();

    void setStateChangeListener(AdViewStateChangeListener stateChangeListener);

    AdViewStateChangeListener getStateChangeListener();
}
