/*
 * Reacts to a broadcast by checking, on a background thread, whether the app is marked destroyed
 * in preferences or has no foreground process; if so it ends the process with System.exit(0),
 * otherwise on a media-eject action it opens DialogActivity unless a preference says it is already
 * started. The result passes from doInBackground to onPostExecute through the mIsDestroyedApp
 * field.
 */
package sharp.jp.android.makersiteappli.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

import sharp.jp.android.makersiteappli.activity.DialogActivity;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * Galapagos特有機能
 * ブロードキャスト
 * [概要説明]
 * SDカードの取り外し時にメッセージを表示
 *
 */
public class MountBroadcastReceiver extends BroadcastReceiver {

	private final String LOG_TAG = "MountBroadcastReceiver";
	
	/**
	 * Set only in doInBackground and read in onPostExecute; nothing in this class sets it back to
	 * false.
	 */
	private boolean mIsDestroyedApp = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		checkApplicationActive(context,intent);
	}

	/**
	 * アプリが動いているかどうかチェックし、処理を行う
	 * @param context
	 * @param intent
	 */
	private void checkApplicationActive(final Context context,final Intent intent){
		AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// アプリが終了している、もしくはバックグラウンドの場合
				if(PreferenceUtils.getIsDestroyApp(context) || !isAppOnForeground(context)){
					mIsDestroyedApp = true;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(mIsDestroyedApp){
					// アプリが動いていない場合は即時に終了する
					System.exit(0);
				}else{
					// Only ACTION_MEDIA_EJECT opens the dialog; other actions received while the
					// app is in the foreground do nothing.
					if(Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())){
						if(!PreferenceUtils.isStartDialogActivity(context)){
							startDialogActivity(context);
						}
					}
				}
			}
		};
		backgroundTask.execute();
	}

	/**
	 * Looks for a process named exactly after the package at IMPORTANCE_FOREGROUND. A null list
	 * returns false without saving anything, while a completed scan with no match also persists
	 * the destroyed flag.
	 */
	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = "sharp.jp.android.makersiteappli";
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == 
							ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
							&& appProcess.processName.equals(packageName)) {
				CommonUtils.logError(LOG_TAG, "[" + packageName + "] is running!");
				return true;
			}
		}
		PreferenceUtils.saveIsDestroyApp(context,true);
		CommonUtils.logError(LOG_TAG, "[" + packageName + "] is not running!");
		return false;
	}
	
	/**
	 * ダイアログ起動
	 * @param applicationContext
	 */
	private void startDialogActivity(Context applicationContext) {
		// NEW_TASK is required because the receiver's context is not an Activity; CLEAR_TOP reuses
		// an existing DialogActivity in the task by finishing the activities above it.
		Intent intent = new Intent(applicationContext, DialogActivity.class);
			// フラグ付け
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			applicationContext.startActivity(intent);
	}
}
