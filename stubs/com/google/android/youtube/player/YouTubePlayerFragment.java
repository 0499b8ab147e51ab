package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's player fragment (a jar no registry serves). The
 * fragment shows an empty frame. {@link #initialize} hands a stand-in player to the listener on
 * the main looper; the player plays nothing, but a loaded video goes through loading, loaded,
 * started and ended, each reported on the main looper to the state-change listener, so the
 * caller's end-of-video handling runs. No playback, playlist or error events are reported.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Ignores the developer key and always succeeds; the real fragment can report a failure.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private static final class Player implements YouTubePlayer {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener mStateListener;
        private boolean mPlaying;

        @Override
        public void loadVideo(final String videoId) {
            // Plays nothing: the four state events follow at once in three posts, where the real
            // player reports them as the video really plays.
            mHandler.post(() -> {
                mStateListener.onLoading();
                mStateListener.onLoaded(videoId);
            });
            mHandler.post(() -> {
                mPlaying = true;
                mStateListener.onVideoStarted();
            });
            mHandler.post(() -> {
                mPlaying = false;
                mStateListener.onVideoEnded();
            });
        }

        @Override
        public void play() {
            mPlaying = true;
        }

        @Override
        public void pause() {
            mPlaying = false;
        }

        @Override
        public boolean isPlaying() {
            return mPlaying;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mStateListener = listener;
        }

        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
        }
    }
}
