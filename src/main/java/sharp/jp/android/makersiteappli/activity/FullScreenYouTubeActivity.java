/*
 * Plays one YouTube video, whose ID arrives in the launching intent, in the player fragment from
 * the layout. onCreate reads the intent extras and starts player initialization, which is
 * asynchronous. OnInitializedListener then stores the player, attaches the three event listeners,
 * and either loads the video or reapplies the saved play or pause state. onPause records whether
 * the player was playing, and the instance-state methods carry that flag across recreation.
 * Initialization failures and playback errors share one flag, so only the first of them shows a
 * dialog. When the video ends, the activity requests gift points and, for content type 13, hands
 * over to InductionActivity.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.config.ServerConfig;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class FullScreenYouTubeActivity extends Activity {
    private static final String LOG_TAG = "FullScreenYouTubeActivity";
    /**
     * Request code passed to YouTube's recovery dialog; onActivityResult matches on it to know
     * that the dialog has returned.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private Context mContext;

    private YouTubePlayer mYouTubePlayer;
    private String mVideoID;
    /**
     * Shared by initialization failure and playback onError, so whichever fails first shows the
     * only error dialog for the life of this instance.
     */
    private Boolean mIsDialogShowed = false;
    private Dialog mErrorDialog;
    private DialogManager mDialogManager;
    /**
     * Whether playback was running at the last pause: filled by onPause, kept through the instance
     * bundle, and read only when the player reports a restored initialization.
     */
    private Boolean mYouTubePlayed = false;
    private String mContentId = "";
    private int mGiftPoint;
    private int mContentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.logDebug(LOG_TAG, "onCreate");
        mContext = this;
        setContentView(R.layout.youtube_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        mDialogManager = DialogManager.prepareSingleton(this);

        Intent calledIntent = getIntent();

        mContentId = calledIntent.getStringExtra("Content id");
        mGiftPoint = calledIntent.getIntExtra("youtube_point",0);

        // Defaults to 10 when the extra is absent, and 10 never matches the type 13 that
        // isInduction checks.
        mContentType = calledIntent.getIntExtra("Content type", 10);

        mVideoID = calledIntent.getStringExtra("Video ID");
        YouTubePlayerFragment youTubePlayerFragment =
                (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The result arrives later in OnInitializedListener; until then mYouTubePlayer stays null,
        // which onPause checks for.
        youTubePlayerFragment.initialize(ServerConfig.getYoutubeApiKey(), new OnInitializedListener());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the value taken in onPause, so a recreated activity knows whether to resume or
        // stay paused.
        outState.putBoolean("YOUTUBE_STATE", mYouTubePlayed);
        CommonUtils.logDebug(LOG_TAG, "onSaveInstanceState:" + mYouTubePlayed.toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key falls back to false, which means the restored player is paused.
        mYouTubePlayed = savedInstanceState.getBoolean("YOUTUBE_STATE", false);
        CommonUtils.logDebug(LOG_TAG, "onRestoreInstanceState:" + mYouTubePlayed.toString());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        CommonUtils.logDebug(LOG_TAG, "onContentChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.logDebug(LOG_TAG, "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.logDebug(LOG_TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.logDebug(LOG_TAG, "onPause");
        // save the status
        if (mYouTubePlayer != null) {
            mYouTubePlayed = mYouTubePlayer.isPlaying();
            CommonUtils.logDebug(LOG_TAG, "mYouTubePlayed = " + mYouTubePlayed.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.logDebug(LOG_TAG, "onStop");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the user leaves YouTube's recovery dialog; the activity closes whatever the
        // result code, and other request codes are ignored.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            if (mErrorDialog != null) {
                if (mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                }
            }
            mErrorDialog = null;
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        CommonUtils.logDebug(LOG_TAG, "onUserLeaveHint");
    }

    /*
    ---------------------------------------------------------------------------------------- 
        Internal Class
    ---------------------------------------------------------------------------------------- 
    */

    public final class OnInitializedListener implements YouTubePlayer.OnInitializedListener {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                boolean wasRestored) {
            // Kept so that onPause can ask the player whether the video is playing.
            mYouTubePlayer = youTubePlayer;
            CommonUtils.logDebug(LOG_TAG, "onInitializationSuccess " + mVideoID);

            // Lets the player handle orientation and system UI itself, and forces full screen
            // whenever the device is in landscape.
            youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
                    | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
                    | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            youTubePlayer.setPlayerStateChangeListener(new PlayerStateChangeListener());
            youTubePlayer.setPlaylistEventListener(new PlaylistEventListener());
            youTubePlayer.setPlaybackEventListener(new PlaybackEventListener());

            // A fresh initialization loads the video from the intent ID, and loadVideo also starts
            // playback. A restored player keeps its video, so only the saved play or pause state
            // is applied again.
            if (!wasRestored) {
                youTubePlayer.loadVideo(mVideoID);
            } else {
                if (mYouTubePlayed) {
                    youTubePlayer.play();
                    CommonUtils.logDebug(LOG_TAG, "play the video");
                } else {
                    youTubePlayer.pause();
                    CommonUtils.logDebug(LOG_TAG, "stop the video");
                }
            }
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider,
                YouTubeInitializationResult errorReason) {
            CommonUtils.logDebug(LOG_TAG, "onInitializationFailure");
            // The flag is checked and set before any dialog, so a second failure or a later
            // onError only logs.
            if (!mIsDialogShowed) {
                mIsDialogShowed = true;
                switch (errorReason) {
                case NETWORK_ERROR:
                    CommonUtils.logDebug(LOG_TAG, "onInitializationFailure NETWORK_ERROR");
                    mDialogManager.show_ui_error_20();
                    break;
                default:
                    CommonUtils.logDebug(LOG_TAG, "onInitializationFailure values of " + errorReason.toString());

                    // Recoverable reasons get YouTube's own dialog tied to
                    // RECOVERY_DIALOG_REQUEST, and its outcome closes this screen through
                    // onActivityResult. The cast works because mContext is this activity.
                    if (errorReason.isUserRecoverableError()) {
                        mErrorDialog = errorReason.getErrorDialog((Activity) mContext, RECOVERY_DIALOG_REQUEST);
                        mErrorDialog.show();
                    } else {
                        // Every other non-network reason uses show_ui_error_21, the same call that
                        // onError makes for non-network reasons.
                        mDialogManager.show_ui_error_21();
                    }
                    break;
                }
            } else {
                CommonUtils.logDebug(LOG_TAG, "onInitializationFailure more than once");
            }
        }
    }

    /**
     * Only logs playlist events; no state changes here.
     */
    public final class PlaylistEventListener implements YouTubePlayer.PlaylistEventListener {
        @Override
        public void onNext() {
            CommonUtils.logDebug(LOG_TAG, "NEXT VIDEO");
        }

        @Override
        public void onPrevious() {
            CommonUtils.logDebug(LOG_TAG, "PREVIOUS VIDEO");
        }

        @Override
        public void onPlaylistEnded() {
            CommonUtils.logDebug(LOG_TAG, "ENDED VIDEO");
        }
    }

    /**
     * Only logs playback events; no state changes here.
     */
    public final class PlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        @Override
        public void onPlaying() {
            CommonUtils.logDebug(LOG_TAG, "PLAYING");
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            CommonUtils.logDebug(LOG_TAG, isBuffering ? "BUFFERING " : "NOT BUFFERING ");
        }

        @Override
        public void onStopped() {
            CommonUtils.logDebug(LOG_TAG, "STOPPED");
        }

        @Override
        public void onPaused() {
            CommonUtils.logDebug(LOG_TAG, "PAUSED");
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            CommonUtils.logDebug(LOG_TAG, "SEELKTO");
        }
    }

    /**
     * Of these callbacks, only the end of the video and errors do more than log.
     */
    public final class PlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        @Override
        public void onLoading() {
            CommonUtils.logDebug(LOG_TAG, "LOADING");
        }

        @Override
        public void onLoaded(String videoId) {
            CommonUtils.logDebug(LOG_TAG, String.format("LOADED %s", videoId));
        }

        @Override
        public void onAdStarted() {
            CommonUtils.logDebug(LOG_TAG, "AD_STARTED");
        }

        @Override
        public void onVideoStarted() {
            CommonUtils.logDebug(LOG_TAG, "VIDEO_STARTED");
        }

        @Override
        public void onVideoEnded() {
            CommonUtils.logDebug(LOG_TAG, "VIDEO_ENDED");
            // Gift points are requested only when logged in
            if(PreferenceUtils.getLoginInfo(FullScreenYouTubeActivity.this).hasLoggedin()){
                // mContentId is null when the launching intent lacked the content id extra.
                GiftUtil.requestGiftPointGet(mContext.getApplicationContext(), 0, mContentId );
            }

            // For type 13, the content ID, video ID and type are forwarded to InductionActivity.
            // This activity finishes only if the network check passes; when offline, the ended
            // player stays on screen.
            if (isInduction()) {
                Intent inductionIntent = new Intent(mContext, InductionActivity.class);
                inductionIntent.putExtra("Content id", mContentId);
                inductionIntent.putExtra("Video ID", mVideoID);
                inductionIntent.putExtra("Content type", mContentType);
                transitScreenWithIntent(inductionIntent, true);
            }
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // Uses the same once-only flag as initialization failure. A network error shows dialog
            // 20, and every other reason shows dialog 21 with no recovery path.
            if (!mIsDialogShowed) {
                mIsDialogShowed = true;
                switch (errorReason) {
                case NETWORK_ERROR:
                    CommonUtils.logDebug(LOG_TAG, "onError NETWORK_ERROR");
                    mDialogManager.show_ui_error_20();
                    break;
                default:
                    CommonUtils.logDebug(LOG_TAG, "onError values of:" + errorReason.toString());
                    mDialogManager.show_ui_error_21();
                    break;
                }
            } else {
                CommonUtils.logDebug(LOG_TAG, "onError is more than once");
            }

        }
    }

    /**
     * True only for content type 13.
     */
    private boolean isInduction() {
        return mContentType == 13;
    }

    /**
     * 画面遷移する。
     * @param intent 画面遷移用Intent
     * @param isNetWorkCheck ネットワーク接続を確認するかどうか
     */
    public void transitScreenWithIntent(Intent intent, boolean isNetWorkCheck) {
        // When the check is requested and there is no connection, the method returns without
        // starting the next screen or finishing this one.
        if(isNetWorkCheck){
            if (!CommonUtils.isNetworkConnected(mContext)) {
                return;
            }
        }
        // 画面遷移
        startActivity(intent);
        // Finishing removes this player from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
