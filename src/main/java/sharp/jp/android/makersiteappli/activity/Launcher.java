/*
 * Launch gate that decides whether the app may start and where to send the user. onCreate may
 * first show a Wi-Fi confirmation dialog on FP devices, then runs a chain of permission checks;
 * once all pass, continueOnCreate does housekeeping, reads the launch source from the intent, and
 * either starts TopActivity at once or checks the network and fetches version-up info. The
 * version-up callback then shows a version-up dialog or the agreement flow (welcome fragment,
 * SplashActivity or a web EULA dialog). Dialogs are built by ID through showDialog/onCreateDialog,
 * and their buttons feed back into finishLauncher, nextLauncher, startLauncher or an exit
 * confirmation. Shared state includes mVersion (set by the version callback, read by the
 * version-up dialogs), mResult with mIsWantToEndApp, mNetworkErrDlgCounter, and one
 * finish-on-broadcast receiver that is registered at most once and unregistered in onDestroy.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider;
import sharp.jp.android.makersiteappli.fragment.WelcomDialogFragment;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.service.GalapagosJobService;
import sharp.jp.android.makersiteappli.service.InfoWidgetInitializeService;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DateSaveUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.views.BottomLinearLayout;

/**
 * ランチャー
 * <p>
 * <dl>
 * <dt>クラス概要:</dt>
 * <dd>ランチャー画面です.</dd>
 * </dl>
 */
public class Launcher extends BaseActivity {
	/**
	 * Tag passed to every CommonUtils log call in this activity.
	 */
	private final String LOG_TAG = "Launcher";
	/** ダイアログID：通信エラー **/
	private static final int UI_ERROR_19_DIALOG = 1;
	/** ダイアログID：EULAチェック */
	public static final int UI_EULA_DIALOG = 2;
	/** ダイアログID：次回同意 */
	private static final int UI_NEXT_EULA_DIALOG = 3;
	/** ダイアログID：スタート時EULAチェック */
	private static final int UI_START_EULA_DIALOG = 4;
	/** ダイアログID：FP機でのWIFI接続確認ダイアログ */
	private static final int UI_SETTING_WIFI_DIALOG_FP = 5;
	
	/** UI_AGREE_TYPE */
	public static final int UI_AGREE_TYPE_FIRST = 0;
	/**
	 * Agreement types passed to showEndAppConfirm, which uses them to pick which method is called
	 * with false when the exit is confirmed: FIRST goes to finishLauncher, NEXT to nextLauncher,
	 * START to startLauncher.
	 */
	private static final int UI_AGREE_TYPE_NEXT = 1;
	private static final int UI_AGREE_TYPE_START = 2;
	
	/** ダイアログID：バージョンアップ */
	private static final int VERSION_UP_DIALOG = 0;

    /**
     * FP-only dialog IDs. They are kept apart from 0 to 5 because Activity.showDialog caches one
     * dialog per ID and builds it through onCreateDialog only the first time that ID is shown.
     */
    private static final int UI_ERROR_19_DIALOG_SECOND_TIME_FP = 17;
	private static final int UI_EULA_DIALOG_FP = 18;
    private static final int VERSION_UP_DIALOG_FP = 16;
    
	/**
	 * 更新情報を格納します.
	 */
	private Version mVersion;

	/**
	 * Counts how many FP network error dialogs onCreateDialog has built; continueOnCreate switches
	 * to the second-time dialog once it is above zero. Example: on the first offline start on an
	 * FP device the counter is 0, so UI_ERROR_19_DIALOG is built and the counter becomes 1. If the
	 * retry button runs continueOnCreate and the device is still offline,
	 * UI_ERROR_19_DIALOG_SECOND_TIME_FP is shown.
	 */
	private int mNetworkErrDlgCounter = 0;

	/** 認証結果 */
	protected Result mResult;
	
	/**
	 * Web view of the most recently built EULA dialog; onDestroy stops it, clears it and destroys
	 * it.
	 */
	private WebView mWebView = null;
	
	/**
	 * Receiver for the GALA_ACTION_VIEW broadcast that finishes this activity. Every creation site
	 * checks it for null first, so it is registered at most once; onDestroy unregisters it.
	 */
	private BroadcastReceiver mReceiverFromWeb = null;
	
	// パーミッション判定
	final PermissionController mPermissionCtrl = new PermissionController();

	/**
	 * onCreate.
	 * 
	 * @param savedInstanceState
	 *            Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(this);
		// maxMemory is in bytes, so dividing by 1024 twice logs megabytes; for example, 268435456
		// bytes is logged as 256MB.
		CommonUtils.logInfo(LOG_TAG, "heap memory:"
				+ (Runtime.getRuntime().maxMemory() / 1024 / 1024) + "MB");
		// 起動日の保存処理
		DateSaveUtils.setDateSave(this.getApplicationContext());
		// ギフト履歴の削除
		GiftUtil.removeGiftHistory(this.getApplicationContext());

		// The controller is attached before any check runs, so the permission requests it makes
		// can target this activity.
		mPermissionCtrl.attachActivity(this);		
        if ( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()
        	&& !PreferenceUtils.getWiFiSettingConfirmed(getApplicationContext()) ) {
        	// FP機はWifi接続の確認
        	showDialog(UI_SETTING_WIFI_DIALOG_FP);
        	// Layout setup and permission checks are skipped here. The dialog's yes button later
        	// calls continueOnCreateAfterChecking, and its no or cancel path leads to the exit
        	// confirmation.
        	return;
        } else {
        	
	        Toolbar toolbar = findViewById(R.id.toolbar);
	        // The toolbar is collapsed by setting its height to 0 rather than by removing it from
	        // the layout.
	        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
	        params.height = 0;
	        toolbar.setLayoutParams(params);
	        
        	// FP以外ではタブメニューを非表示にする
			if ( !DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
				BottomLinearLayout lincolor = findViewById(R.id.tabmenu);
				// INVISIBLE still reserves space, so the height is also set to 0 below to collapse
				// the tab menu fully.
				lincolor.setVisibility(View.INVISIBLE);
				
				ViewGroup.LayoutParams lparams = lincolor.getLayoutParams();
				lparams.height = 0;
				lincolor.setLayoutParams(lparams);
			}
	        
	        continueOnCreateAfterChecking();
        }
	}
	
	/////////////////////////////////////////////////////////
	// パーミッション判定
	/////////////////////////////////////////////////////////
	private void continueOnCreateAfterChecking() {
        // The && chain stops at the first check that returns false. onRequestPermissionsResult and
        // onActivityResult with code 999 both call back into this method, so the whole chain runs
        // again until all four checks return true and continueOnCreate is reached.
        if ( (mPermissionCtrl.checkAudioPermission())
				&& (mPermissionCtrl.checkPermission())
				&& (mPermissionCtrl.checkPhonePermission())
                // お知らせ通知許可
				&& mPermissionCtrl.checkNotificationPermission()){
			continueOnCreate();
		}
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reruns every check whatever the request code or grant results are.
        continueOnCreateAfterChecking();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 999 reruns the permission chain, 1000 is the return from the
		// SplashActivity started by showAgreement, 1001 keeps the persistable URI permission from
		// the returned data and then continues start-up, and 1002 finishes with agreement. Other
		// codes are ignored.
		switch (requestCode) {
			case 999:
				continueOnCreateAfterChecking();
				break;
			case 1000:
				showWelcomeDialog();
				if (mReceiverFromWeb == null) {
					// 自身の終了処理のBroadcast
					mReceiverFromWeb = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// -1 is the default used when the extra is missing; any other value
							// finishes this activity.
							long receiverUid = intent.getLongExtra("EX_RECEIVER_ID", -1);
							if ( receiverUid != -1 ) {
								finish();	//	Destroy
							}
						}
					};
					registerReceiver( mReceiverFromWeb, new IntentFilter("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW"));
				}
				break;
			case 1001:
				PermissionController.takePersistableUriPermission(this, data);
				continueOnCreate();
				break;
			case 1002:
				this.finishLauncher(true);
				break;
			default:
				break;
		}
	}
		
	/**
	 * 起動を継続します.
	 */
	public void continueOnCreate() {
		// showProgressDialog is overridden below to do nothing, so this call has no visible effect
		// here.
		showProgressDialog(R.string.MSG_034);

		// ログイン情報が自動ログイン状態で保存されていない場合はログイン情報を破棄する
		LoginInfo info = PreferenceUtils.getLoginInfo(this);

		// Saved login info survives a launch only when it is marked for auto-login.
		if ((info != null) && (!info.isAutoLogin()) ) {
			PreferenceUtils.clearLoginInfo(this);
		}
		
		// ウィジェット設定が未保存の場合は更新を要求する
        if (    (TextUtils.isEmpty(CommonUtils.getConfigWidget(
				getApplicationContext(), "configWidget.properties")))
				){
				CommonUtils.saveConfigToRefreshWidget(getApplicationContext(), true);
		}
        
		// 初回起動時はウィジェットのサーバー要求時刻を設定する
        if ( NewWidgetProvider.isTheFirstTimeRunning(getApplicationContext()) ) {
			CommonUtils.logInfo(LOG_TAG, "Set request server time for Widget's from Launcher!");
        	NewWidgetProvider.setWakeUpTimeToRequestServer(getApplicationContext());
        }

        // SDカード存在チェック
    	if (!this.hasSDCard()) {
    		return;
    	}

        // インテントから起動元判別
    	Intent lrintent = this.getIntent();
    	// 0 is the default used when the extra is missing. 3 marks a widget launch and 20 a
    	// notification launch; startLauncher later maps these values to ext_tna_boot_from.
    	int bootfrom = lrintent.getIntExtra("ext_boot_from", 0);
		CommonUtils.logDebug(LOG_TAG, "Launcher boot_from:" + bootfrom);
        if ((bootfrom != 0) && (bootfrom == 3)) {
        	// ウィジェット起動
        	GoogleAnalytics2.getInstance(Launcher.this)
        		.setMetaViewAction(GoogleAnalytics2.TrackingAction.WIDGET1X);
        } else {
    		GoogleAnalytics2.getInstance(Launcher.this)
    			.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
        	// お知らせ通知からの起動
        	if ((bootfrom != 0) && (bootfrom == 20)) {
        		// The referrer is cleared before it is set, so it ends up as exactly
        		// "notification".
        		GalapagosApplication.clearReferrerInfo();
        		GalapagosApplication.setReferrerInfo("notification");
        	}
        }
	    
        // 新しい規約がある場合
    	if (lrintent.getBooleanExtra("EX_HAS_NEW_AGREEMENT", false)) {
			// New-agreement path: when offline, the error dialog is shown; when online, both EULA
			// flags are dropped, the change is logged, and the agreement is shown again.
			if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
				showDialog(UI_ERROR_19_DIALOG);
	    	} else {
	        	// Read before storeEulaKey(false) below, so that the log records the state the
	        	// user had before the reset.
	        	boolean isConfirmedBefore = PreferenceUtils.getEulaKey(getApplicationContext());

			    // 同意フラグを一旦下げる
	    		PreferenceUtils.storeEulaKey(getApplicationContext(), false);

			    StoringLogUtils.storingChangeLicense(getApplicationContext(), isConfirmedBefore, false);

			   	PreferenceUtils.widgetEulaKey(getApplicationContext(), false);

			  	// 同意画面の表示
				showAgreement(false);
	    	}
    	} else {	
	    	// ウィジェットからの起動判定
	    	Intent selfIntent = getIntent();
			// Stays "" when no intent is present; getStringExtra can also yield null, and both
			// fail the "Widget_Start".equals checks below.
			String strWidget = "";
	    	if (selfIntent != null) {
				strWidget = selfIntent.getStringExtra("sharp.jp.android.makersiteappli.service");
			}

			// 同意済みの場合はそのまま起動する
	    	boolean isConfirmed = PreferenceUtils.getEulaKey(getApplicationContext());
	    	boolean ifConfirmedWidget = PreferenceUtils.getWidgetEulaKey(getApplicationContext());
			
	    	// Fast path when the MyAQUOS key is set: with EULA confirmed, start directly if the
	    	// widget flag is true, or if a widget start has the flag true, or if a non-widget
	    	// start has the flag false. Example: confirmed, strWidget "Widget_Start" and widget
	    	// flag false matches none of these, so it continues to the network check.
	    	if (PreferenceUtils.getEulaMyAQUOSKey(getApplicationContext())) {
		    	 if (isConfirmed && ifConfirmedWidget) {
					startLauncher(true);
					return;
				} else if (isConfirmed && ("Widget_Start".equals(strWidget))
						&& (ifConfirmedWidget == true)) {
					startLauncher(true);
					return;
				} else if (isConfirmed && (!"Widget_Start".equals(strWidget))
						&& (ifConfirmedWidget == false)) {
					startLauncher(true);
					return;
				}
			}
				
			// 通信チェック
			if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
				// FP機の場合、2回目以降は別のダイアログを出す
				if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
		            // The FP dialog chosen here depends on how many error dialogs onCreateDialog
		            // has already built.
		            if (mNetworkErrDlgCounter > 0) {
						showDialog(UI_ERROR_19_DIALOG_SECOND_TIME_FP);
		            } else {
		            	// 初回の場合
						showDialog(UI_ERROR_19_DIALOG);
		            }		
				} else {
					showDialog(UI_ERROR_19_DIALOG);
				}
				
				// While offline, start-up stops here; only a dialog button can lead anywhere
				// further.
				return;
			}
	
			// The cached version info is reset before checkVersioUp requests it again.
			GalapagosApplication.mGalapagosService.setApiVersionInfo(null);
			// バージョンアップ有無
	    	checkVersioUp();
			
			// Wraps whatever getApiVersionInfo holds at this point. initFirstTime runs now unless
			// the exit confirmation from showEndAppFirstInit is open; in that case the result is
			// kept in mResult until that dialog's runnable runs.
			Result nResult = new Result();
			nResult.setResult(GalapagosApplication.mGalapagosService.getApiVersionInfo());
			
			if ( !mIsWantToEndApp ) {
				initFirstTime(nResult);
			} else {
				mResult = nResult;
			}
	    }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
			// When the activity comes back into view while mVersion still requires an update, the
			// version-up dialog is shown again.
			if ((mVersion != null) && (mVersion.getNeedVersionUp() == 1)) {
				
			if ( DeviceInfo.getDeviceInfo(this).isFP() ) {
				showDialog(VERSION_UP_DIALOG_FP);
			} else {
				showDialog(VERSION_UP_DIALOG);
			}
		}
	}

	/**
	 * 更新情報の取得
	 * <p>
	 * 更新情報を取得します.<br>
	 * 更新あり：バージョンアップダイアログ<br>
	 * 更新なし：同意画面<br>
	 * </p>
	 */
	public void checkVersioUp() {
		// プログレスを表示させる
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		// Has no effect here because showProgressDialog is overridden to do nothing; only the
		// progress view above is visible.
		showProgressDialog(R.string.MSG_034);
		
		// バージョン確認を行う
        CommonUtils.logDebug(LOG_TAG, "checkVersioUp");
	    GalapagosApplication.mGalapagosService.getVersionUpData(new AsyncTaskListener() {
	          public void onNotify(Result result) {
	        	  // The callback can arrive after the activity began finishing; it then does
	        	  // nothing.
	        	  if (Launcher.this.isFinishing()) {
					  return;
				  }
	        	  cancelProgressDialog();
	        	  
	        	  // On error the method returns before the progress view is hidden; handling of
	        	  // the error is left to hasErrorInResult.
	        	  if (Launcher.this.hasErrorInResult(result, false)) {
					  return;
				  }
	        	  
	        	  findViewById(R.id.progress).setVisibility(View.GONE);
	        	  
	        	  // mVersion must be set before showDialog, because the version-up dialogs read
	        	  // getVersionUpMessage from it when they are built.
	        	  mVersion = GalapagosApplication.mGalapagosService.getApiVersionInfo();
	        				
					// バージョンアップチェック
	    			if ((mVersion != null) && (mVersion.getNeedVersionUp() == 1)) {
						// バージョンアップダイアログを出す
	    				if ( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
							showDialog(VERSION_UP_DIALOG_FP);
					 	} else {
					   		showDialog(VERSION_UP_DIALOG);
		    			}
	    			} else {
	    				showAgreement(false);
		        	}
	          }
		});		
	}

	/**
	 * 同意画面の表示
	 * 
	 * @param isAgree 終了確認から戻った場合true
	 */
	private void showAgreement(boolean isAgree) {
		// Branches: if EULA is agreed and the MyAQUOS key is set, nextLauncher(true) runs. If EULA
		// is not agreed on an FP device, the FP EULA dialog is shown. Otherwise, a first call
		// (isAgree false) shows the welcome fragment on API 31 and up, or starts SplashActivity
		// for result 1000 below that; a return from the exit confirmation (isAgree true) shows the
		// welcome fragment directly.
		try {
			if (PreferenceUtils.getEulaKey(getApplicationContext())) {
		    	if (PreferenceUtils.getEulaMyAQUOSKey(getApplicationContext())) {
		    		nextLauncher(true);
		    	} else if (!isAgree) {
	    			// SDK_INT above 30 means API 31 or later.
	    			if (Build.VERSION.SDK_INT > 30) {
	    				showWelcomeDialog();
	    				if (mReceiverFromWeb == null) {
	    					// 自身の終了処理のBroadcast
	    					mReceiverFromWeb = new BroadcastReceiver() {
	    						public void onReceive(Context context, Intent intent) {
	    							long receiverUid = intent.getLongExtra("EX_RECEIVER_ID", -1);
	    							if (receiverUid != -1) {
	    								finish();	//	Destroy
	    							}
	    						}
	    					};
	    					registerReceiver(mReceiverFromWeb,
	    							new IntentFilter("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW"));
	    				}
	    			} else {
	    				Intent goNextIntent = new Intent(getApplicationContext(), SplashActivity.class);
						goNextIntent.putExtra("ext_boot_from_eula", true);
						// The result comes back through onActivityResult with code 1000, which
						// shows the welcome fragment and registers the receiver.
						startActivityForResult(goNextIntent, 1000);
	    			}
	    		} else {
	    			showWelcomeDialog();
	    		}
			} else {
				if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
					// EULAダイアログを出す
					showDialog(UI_EULA_DIALOG_FP);
					
				} else if(!isAgree) {
	    			if (Build.VERSION.SDK_INT > 30) {
	    				showWelcomeDialog();
	    				if (mReceiverFromWeb == null) {
	    					// 自身の終了処理のBroadcast
	    					mReceiverFromWeb = new BroadcastReceiver() {
	    						public void onReceive(Context context, Intent intent) {
	    							long receiverUid = intent.getLongExtra("EX_RECEIVER_ID", -1);
	    							if (receiverUid != -1) {
	    								finish();	//	Destroy
	    							}
	    						}
	    					};
	    					registerReceiver(mReceiverFromWeb,
	    							new IntentFilter("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW"));
	    				}
	    			} else {
	    				Intent goNextIntent = new Intent(getApplicationContext(), SplashActivity.class);
						goNextIntent.putExtra("ext_boot_from_eula", true);
						startActivityForResult(goNextIntent, 1000);
	    			}
	    		} else {
	    			showWelcomeDialog();
	    		}
			}
		} catch(OutOfMemoryError e) {
			// Out-of-memory during the dialog or fragment setup is caught here, and the receiver
			// registration below still runs.
			onLowMemory();
			LogUtils.logOufOffMemoryError();
		}
		
		// This ensures the finish-on-broadcast receiver exists after every branch, including the
		// FP EULA dialog and nextLauncher paths, which do not register it.
		if (mReceiverFromWeb == null) {
			// 自身の終了処理のBroadcast
			mReceiverFromWeb = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					long receiverUid = intent.getLongExtra("EX_RECEIVER_ID", -1);
					if (receiverUid != -1) {
						finish();	//	Destroy
					}
				}
			};
			registerReceiver(mReceiverFromWeb,
					new IntentFilter("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW"));
		}
	}
	
	/**
	 * With isAgree true, both agreement flags are stored and the next screen is started: a copy of
	 * a launchable old intent, or TopActivity with boot code 11, forwarding a GALA_ACTION_VIEW
	 * action and its data. With false, strWidget stays "" and the activity simply finishes.
	 */
	public void finishLauncher(boolean isAgree) {
		Intent intent = null;
		String strWidget = "";
		if (isAgree) {
			intent = getIntent();
	    	if (intent != null) {
				strWidget = intent.getStringExtra("sharp.jp.android.makersiteappli.service");
			}
			
			PreferenceUtils.storeEulaKey(getApplicationContext(), true);
			PreferenceUtils.widgetEulaKey(getApplicationContext(), true);

			Intent oldIntent = getLaunchableOldIntent();
			if ( oldIntent == null) {
				intent = new Intent(getApplicationContext(), TopActivity.class);
				intent.putExtra("ext_tna_boot_from", 11);
		
				GalapagosApplication.setReferrerInfo("launcher");
				
				Intent baseintent = getIntent();
				if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(baseintent.getAction())) {
					intent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
					intent.setData(baseintent.getData());
				}
			} else {
				// The copy has its flags cleared, so the flags of the earlier launch are not
				// applied again.
				intent = new Intent(oldIntent);
				intent.setFlags(0);
			}
			startActivity(intent);
		}
		
		// A widget-started launch leaves this activity running; every other case destroys it.
		if (!"Widget_Start".equals(strWidget)) {
			this.finish();	//	Destroy
		}
	}
	
	/**
	 * 次回同意からの起動
	 */
	private void nextLauncher(boolean isAgree) {
		// true stores both flags and hands off to startLauncher; false clears both flags and
		// finishes without starting anything.
		if (isAgree) {
			PreferenceUtils.widgetEulaKey(getApplicationContext(), true);
			PreferenceUtils.storeEulaKey(getApplicationContext(), true);
			
			startLauncher(true);
		} else {
			PreferenceUtils.widgetEulaKey(getApplicationContext(), false);
			PreferenceUtils.storeEulaKey(getApplicationContext(), false);
			
			this.finish();	//	Destroy
	    }    
	}
	
	/**
	 * スタート時アプリケーション起動
	 */
	private void startLauncher(boolean isAgree) {
		// With isAgree false, only the finish() at the end runs.
		if (isAgree) {
			int[] appWidgetIds = null;
						
	    	Intent selfIntent = getIntent();
	    	if (selfIntent != null) {
				// This may stay null when the extra is missing, and it is then passed on as is to
				// the widget initialisation.
				appWidgetIds = selfIntent.getIntArrayExtra("sharp.jp.android.makersiteappli.service_Array");
			}
			
			PreferenceUtils.storeEulaKey(getApplicationContext(), true);
			PreferenceUtils.widgetEulaKey(getApplicationContext(), true);
			// Below API 26, widget initialisation runs as a started service; from API 26 on, it is
			// scheduled as a job and the ids travel in a PersistableBundle.
			if (Build.VERSION.SDK_INT < 26) {
				Intent intent = new Intent(
						this.getApplicationContext(), InfoWidgetInitializeService.class);
				intent.putExtra("appWidgetIds", appWidgetIds);
				// 情報ウィジェットの初期化を行う(サービス)
				this.startService(intent);
			} else {
				PersistableBundle bundle = new PersistableBundle();
				bundle.putIntArray("appWidgetIds", appWidgetIds);
				if (!CommonUtils.setJobSchedulerForWidget(this.getApplicationContext(), GalapagosJobService.ID_WIDGET_4x1_PROC, bundle)) {
					CommonUtils.logInfo(LOG_TAG, "Job schedule for Widget(4x1) is skipped.");
				}
			}
			Intent intent = null;
			Intent oldIntent = getLaunchableOldIntent();
			// When a launchable old intent exists, a copy with its flags cleared is started;
			// otherwise TopActivity is built from the launch source.
			if ( oldIntent != null) {
				oldIntent = getLaunchableOldIntent();
				if ( oldIntent == null ) {
					intent = new Intent( getApplicationContext(), TopActivity.class );
					intent.putExtra("ext_tna_boot_from", 11);
	
					GalapagosApplication.setReferrerInfo("launcher");
	
					Intent baseintent = getIntent();
					if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(baseintent.getAction())) {
						intent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
						intent.setData(baseintent.getData());
					}
				} else {
					intent = new Intent(oldIntent);
					intent.setFlags(0);
				}
			} else {
				intent = new Intent( getApplicationContext(), TopActivity.class );
			    int bootfrom = getIntent().getIntExtra("ext_boot_from", 0);
				// Boot-code mapping: 3 is passed on as 3, 20 as 20 with referrer "notification",
				// and anything else becomes 12 with referrer "launcher". finishLauncher uses 11
				// instead.
				if ( bootfrom == 3 ) {
					// ウィジェットからの起動
					intent.putExtra("ext_tna_boot_from", 3);
		    	} else if ( bootfrom == 20 ) {
		    		// お知らせ通知からの起動
					intent.putExtra("ext_tna_boot_from", 20);

					GalapagosApplication.setReferrerInfo("notification");
		    	} else {
					intent.putExtra("ext_tna_boot_from", 12);
					GalapagosApplication.setReferrerInfo("launcher");
				}
		    	
				Intent baseintent = getIntent();
				if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(baseintent.getAction())) {
					intent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
					intent.setData(baseintent.getData());
				}
			}
			startActivity(intent);
		}
		// アプリを終了し
		this.finish();	//	Destroy
	}
	
	/** showEULAが起動元インテントに添える合言葉(このプロセス内でのみ有効). */
	static final long OLD_INTENT_TOKEN = new java.security.SecureRandom().nextLong();

	/**
	 * 起動元インテントを取得します(本アプリが引き渡したもの、または公開されたActivity宛てのみ).
	 */
	private Intent getLaunchableOldIntent() {
		// Returns null when there is no "oldintent" extra. It returns the intent as is when
		// "oldintent_token" equals this process's random OLD_INTENT_TOKEN; otherwise it returns
		// the intent only if it resolves to an exported activity. The token is generated anew in
		// each process, so a value carried over from an earlier process falls through to the
		// exported check.
		Intent oldIntent = (Intent) getIntent().getParcelableExtra("oldintent");
		if (oldIntent == null) {
			return null;
		}
		if (getIntent().getLongExtra("oldintent_token", 0L) == OLD_INTENT_TOKEN) {
			return oldIntent;
		}
		// resolveActivityInfo yields null when no activity matches the intent, and that case is
		// rejected as well.
		ActivityInfo info = oldIntent.resolveActivityInfo(getPackageManager(), 0);
		if (info == null || !info.exported) {
			return null;
		}
		return oldIntent;
	}
	
	@Override
	protected void onStop() {
		// Adds nothing beyond the base class behaviour.
		super.onStop();
	}
	
	/**
	 * 終了動作.
	 */
	@Override
	protected void onDestroy() {
		// Teardown order: receiver, then web view, then dialog. Any exception is swallowed, and a
		// throw at an earlier step skips the later ones.
		try {
			super.onDestroy();
			
			if (mReceiverFromWeb != null) {
				unregisterReceiver(mReceiverFromWeb);
			}
			
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.clearCache(true);
				mWebView.clearHistory();
				mWebView.destroy();
			}
			
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch(Exception e2) {}
	}
	
	/**
	 * Set on the first pause, so the SD card check in onResume is skipped on the very first resume
	 * and runs only when the activity returns.
	 */
	private boolean mPausedDialog = false;
	
	@Override
	protected void onPause() {
		super.onPause();
		mPausedDialog = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if( mPausedDialog ) {
			// 復帰時にSDカードがなければ終了
			if (!CommonUtils.hasSDCard()) {
				// When the card is missing on return, the activity finishes without showing a
				// dialog.
				finish();
			}
		}
	}

	////////////////////////////////////////////////////
	// 終了確認ダイアログ ＊ここから
	////////////////////////////////////////////////////

	/**
	 * アプリケーション終了確認
	 */
	public void showEndAppConfirm(final int agreeType) {
		// The first Runnable calls the method chosen by agreeType with false, which ends this
		// activity without starting the app; the second reopens the agreement flow with isAgree
		// true, which shows the welcome fragment directly.
		mDialogManager.showAskExitApp(
				new Runnable() {
					@Override
					public void run() {
						if (agreeType == UI_AGREE_TYPE_FIRST) {
							Launcher.this.finishLauncher(false);
						} else if (agreeType == UI_AGREE_TYPE_NEXT) {
							Launcher.this.nextLauncher(false);
						} else if (agreeType == UI_AGREE_TYPE_START) {
							Launcher.this.startLauncher(false);
						}
					}
				},
				new Runnable() {
					@Override
					public void run() {
						Launcher.this.showAgreement(true);
					}
				});
	}
	
	/** バージョンアップダイアログからの終了確認 */
	protected void showEndAppConfirmVersionUp() {
		// Only one Runnable is passed; it reopens the version-up dialog that matches the device
		// type, unless the activity is finishing.
		mDialogManager.showAskExitApp(new Runnable() {
			@Override
			public void run() {
				if (!Launcher.this.isFinishing()) {
					if ( DeviceInfo.getDeviceInfo(Launcher.this.getApplicationContext()).isFP() ) {
						showDialog(VERSION_UP_DIALOG_FP);
					} else {
						showDialog(VERSION_UP_DIALOG);
					}
				}
			}
		});
	}

	/**
	 * True while the exit confirmation opened by showEndAppFirstInit is pending; continueOnCreate
	 * then keeps its result in mResult instead of calling initFirstTime.
	 */
	private boolean mIsWantToEndApp = false;
	protected void showEndAppFirstInit() {
		mIsWantToEndApp = true;
		mDialogManager.showAskExitApp(new Runnable() {
			@Override
			public void run() {
				// The flag is cleared first, then the stored result runs; if none is stored yet,
				// only the no-op progress call happens.
				mIsWantToEndApp = false;
				
				if (mResult == null) {
					showProgressDialog(R.string.MSG_034);
				} else {
					initFirstTime(mResult);
    			}
    		}
  		});
  	}

  /**
   * 終了確認ダイアログ
   */
  protected void showEndAppConfirmFromWifiSetting() {
    mDialogManager.showAskExitApp(new Runnable() {
      @Override
      public void run() {
        // The check avoids showing a dialog on an activity that is already going away.
        if (!Launcher.this.isFinishing()) {
          // Wifi接続確認ダイアログをもう一度開く.
          showDialog(UI_SETTING_WIFI_DIALOG_FP);
        }
      }
    });
  }
	
	/** 初回起動時の処理 */
	protected void initFirstTime(Result result) {
		// A null result is ignored.
		if (result == null) {
			return;
		}
		
		// FP機はバージョンコードを保存する
		if ( DeviceInfo.getDeviceInfo(this).isFP() ) {
			// Only FP devices save the version code here; other devices do nothing in this method.
			CommonUtils.initSaveVersionCodeIfNeededFp(this);
		}
	}
	
	////////////////////////////////////////////////////
	// 終了確認ダイアログ ＊ここまで
	////////////////////////////////////////////////////

	@Override
	protected void performUpdateCheck() { }	// Launcherなので出さない

	/**
	 * Empty on purpose, so every progress call in this class shows nothing.
	 */
	@Override
	public void showProgressDialog(final int messageId) {
		// Launcherでは表示しない
	}

	////////////////////////////////////////////////
	// ダイアログ ＊ここから
	////////////////////////////////////////////////
	/** バージョンアップダイアログ */
	AlertDialog mVersionUpDialog;

	/** ダイアログ */
	Dialog mDialog;

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(final int id) {
		// One builder and one FpApiWrapper serve whichever case matches. Because showDialog caches
		// dialogs, anything decided here (such as a message chosen by isMobileReject) stays fixed
		// until removeDialog is called for that ID.
		AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(this);
		final FpApiWrapper wrapper = new FpApiWrapper();
		
		switch (id) {
		case UI_ERROR_19_DIALOG_SECOND_TIME_FP: // 通信エラー2回目のダイアログ FPのみ有効 
			// Counted on build, not on show, because the framework calls onCreateDialog only once
			// per ID.
			mNetworkErrDlgCounter++;
			builder.setIcon(DialogManager.getDialogIcon(this, 2));
			builder.setTitle(getString(R.string.COMMON_10));
			
			// Both branches end the app; they differ only in the message shown.
			if( wrapper.isMobileReject(getApplicationContext()) ) {
				builder.setMessage(getString(R.string.MSG_035));
				builder.setPositiveButton(R.string.COMMON_06, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommonUtils.endGalaApplication(Launcher.this);
						PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
					}
				});
			} else {
				builder.setMessage(getString(R.string.MSG_026));
				builder.setPositiveButton(R.string.COMMON_06, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommonUtils.endGalaApplication(Launcher.this);
						PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
					}
				});
			}
			
			// With cancelable false, the back key does not cancel the dialog; the listener below
			// runs only if cancel() is called in code.
			builder.setCancelable(false);
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					CommonUtils.endGalaApplication(Launcher.this);
					PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
				}
			});
			
			Dialog errorDialogFp = builder.create();
			errorDialogFp.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
			return errorDialogFp;
		
		case VERSION_UP_DIALOG:
			// On newer releases the same content is built with a Material builder; the plain
			// builder below covers the rest.
			if (CommonUtils.isSorHigher()) {
				MaterialAlertDialogBuilder mBuilder = AlertDialogUtils.getMaterialAlertDialogBuilder(this);
				mBuilder.setIcon(DialogManager.getDialogIcon(this, 2));
				mBuilder.setTitle(getString(R.string.COMMON_11));
				// Requires a non-null mVersion, which only the checkVersioUp callback and
				// onRestart ensure before they show this ID.
				mBuilder.setMessage(mVersion.getVersionUpMessage());
				
				mBuilder.setPositiveButton(R.string.UI_TOP_01, new DialogInterface.OnClickListener() {
					/** 「はい」押下 */
					public void onClick(DialogInterface dialog, int which) {
						
						CommonUtils.performVersionUp(Launcher.this, mVersion);
					}
				});
				
				// Back cancels the dialog and leads to the exit confirmation, which can reopen it;
				// touching outside does nothing.
				mBuilder.setCancelable(true);
				
				mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Launcher.this.showEndAppConfirmVersionUp();
					}
				});
				
				Dialog materialDialog = mBuilder.create();
				materialDialog.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
				return materialDialog;
			}	
			
			builder.setIcon(DialogManager.getDialogIcon(this, 2));
			builder.setTitle(getString(R.string.COMMON_11));
			builder.setMessage(mVersion.getVersionUpMessage());
			
			builder.setPositiveButton(R.string.UI_TOP_01, new DialogInterface.OnClickListener() {
				/** 「はい」押下 */
				public void onClick(DialogInterface dialog, int which) {
					
					CommonUtils.performVersionUp(Launcher.this, mVersion);
				}
			});
			
			builder.setCancelable(true);
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Launcher.this.showEndAppConfirmVersionUp();
				}
			});
			
			Dialog versionUpDialog = builder.create();
			versionUpDialog.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
			return versionUpDialog;
		// Non-FP devices always end the app from this dialog. On FP devices, when isMobileReject
		// is true the button retries continueOnCreate instead.
		case UI_ERROR_19_DIALOG:
			// 通信エラーダイアログ
			if (CommonUtils.isSorHigher()) {

				MaterialAlertDialogBuilder mBuilder = AlertDialogUtils.getMaterialAlertDialogBuilder(this);
				mBuilder.setIcon(DialogManager.getDialogIcon(this, 2));
				mBuilder.setTitle(getString(R.string.COMMON_10));
				mBuilder.setMessage(getString(R.string.MSG_026));
       	 		mBuilder.setPositiveButton(R.string.COMMON_06, new DialogInterface.OnClickListener() {
       	 			@Override
       	 			public void onClick(DialogInterface dialog, int which) {
       	 				dialog.dismiss();
       	 				CommonUtils.endGalaApplication(Launcher.this);
						PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
       	 			}
       	 		});
				mBuilder.setCancelable(false);
				// キャンセル時はアプリを終了する
				mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						CommonUtils.endGalaApplication(Launcher.this);
						PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
					}
				});
				
				Dialog materialDialog = mBuilder.create();
				materialDialog.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
				return materialDialog;
			}	
			
			builder.setIcon(DialogManager.getDialogIcon(this, 2));
			builder.setTitle(getString(R.string.COMMON_10));
			
			// The FP counter is raised here as well, so the next offline pass in continueOnCreate
			// picks the second-time dialog.
			if( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
				mNetworkErrDlgCounter++;
				if( wrapper.isMobileReject(getApplicationContext()) ) {
					builder.setMessage(getString(R.string.MSG_035));
					builder.setPositiveButton(R.string.COMMON_25, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
				   			dialog.dismiss();
							PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
				   			// The retry reruns the whole continuation, including the network
				   			// check, so while still offline it returns to an error dialog.
				   			continueOnCreate();
						}
					});
				} else {
					builder.setMessage(getString(R.string.MSG_026));
					builder.setPositiveButton(R.string.COMMON_06, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonUtils.endGalaApplication(Launcher.this);
							PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
						}
					});
				}
			} else {
				builder.setMessage(getString(R.string.MSG_026));
				builder.setPositiveButton(R.string.COMMON_06, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommonUtils.endGalaApplication(Launcher.this);
						PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
					}
				});
			}
			
			builder.setCancelable(false);
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					CommonUtils.endGalaApplication(Launcher.this);
					PreferenceUtils.saveIsStartedDialogActivity(Launcher.this, false);
				}
			});
			
			Dialog errorDialog = builder.create();
			errorDialog.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
			return errorDialog;
		// Web EULA viewer with only a close button. The close button calls removeDialog, so the
		// next showDialog builds a fresh web view.
		case UI_EULA_DIALOG:
			try {
		   		
				String strLicenseUrl = null;
				// These display getters are deprecated; their values size the frame below to the
				// full screen.
				int maxHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
				int maxWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		    	
				View webLayout = LayoutInflater.from(this.getApplicationContext()).inflate(
							R.layout.setting0708_dialog, null);
					
				builder.setTitle(R.string.UI_WELCOM_EULA);
				builder.setIcon(DialogManager.getDialogIcon(this, 0));
				builder.setPositiveButton(
						getString(R.string.UI_WELCOM_EULA_CLOSE), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Launcher.this.removeDialog(id);
						}
				});
					
				builder.setView(webLayout);
		    	
				AlertDialog eulaDialog = builder.create();
				// Shown here, before the frame and web view are configured and before the dialog
				// is returned to the framework.
				eulaDialog.show();
		    	
				// FrameLayoutの設定
				if (webLayout.findViewById(R.id.setting0708_frameview) != null) {
					LinearLayout.LayoutParams lllp
						= (LinearLayout.LayoutParams) webLayout.findViewById(
								R.id.setting0708_frameview).getLayoutParams();
						
					lllp.width = maxWidth;
					lllp.height = maxHeight;
				}
		    	
				// Webviewの設定
				mWebView = (WebView)webLayout.findViewById(R.id.setting0708_webview);
				WebSettings webview = mWebView.getSettings();
		    	
				webview.setDefaultTextEncodingName("utf-8");
				webview.setJavaScriptEnabled(true);
				webview.setBuiltInZoomControls(false);
				mWebView.setHorizontalScrollBarEnabled(false);
		    	
				// The license URL resource depends on whether RELEASE_STATE is PRODUCTION.
				if (ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
					strLicenseUrl = this.getString(R.string.URL_SETTING_09);
				} else {
					strLicenseUrl = this.getString(R.string.URL_SETTING_09_debug);
				}
				mWebView.loadUrl(strLicenseUrl);
				return eulaDialog;
			} catch (OutOfMemoryError e) {
				LogUtils.logOufOffMemoryError();
				// A null dialog makes showDialog show nothing for this ID.
				return null;
			}
			// Agreeing runs nextLauncher(true), and cancelling opens the exit confirmation of type
			// NEXT. Both first call removeDialog, so the next show builds the dialog again.
			case UI_NEXT_EULA_DIALOG:
				try {
					builder.setIcon(DialogManager.getDialogIcon(this, 2));
					builder.setMessage(this.getString(R.string.UI_WIDGET_START_03));
					builder.setTitle(this.getString(R.string.UI_WIDGET_START_01));
					builder.setPositiveButton(
							this.getString(R.string.UI_WIDGET_START_02), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Launcher.this.removeDialog(UI_NEXT_EULA_DIALOG);
							
							Launcher.this.nextLauncher(true);
						}
					});
				    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							Launcher.this.removeDialog(UI_NEXT_EULA_DIALOG);
							Launcher.this.showEndAppConfirm(UI_AGREE_TYPE_NEXT);
						}
					});
			    	
					Dialog nextEulaDialog = builder.create();
					nextEulaDialog.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
					return nextEulaDialog;
				} catch(OutOfMemoryError e) {}
				// 生成に失敗した場合はスタート時ダイアログの生成へ続く
		case UI_START_EULA_DIALOG:
			// Agreeing stores the EULA key and runs startLauncher(true); cancelling opens the exit
			// confirmation of type START, whose decline path runs startLauncher(false).
			try {
				builder.setIcon(DialogManager.getDialogIcon(this, 2));
				builder.setMessage(this.getString(R.string.UI_WIDGET_NEXT_START_01));
				builder.setPositiveButton(this.getString(
						R.string.UI_WIDGET_NEXT_START_02), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				    	PreferenceUtils.storeEulaKey(getApplicationContext(), true);
						dialog.dismiss();
						Launcher.this.removeDialog(UI_START_EULA_DIALOG);
				   		startLauncher(true);
					}
				});
		    	
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						Launcher.this.removeDialog(UI_START_EULA_DIALOG);
						Launcher.this.showEndAppConfirm(UI_AGREE_TYPE_START);
					}
				});
			
				Dialog startEulaDialog = builder.create();
				startEulaDialog.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
				return startEulaDialog;
			} catch(OutOfMemoryError e) {
				return null;
			}
			// The checkbox persists the confirmation only when it is ticked; without it, the
			// dialog appears again on the next FP launch.
			case UI_SETTING_WIFI_DIALOG_FP:
				// FP機はWifi接続の確認
				try {
					AlertDialog.Builder mBuilder = AlertDialogUtils.getAlertDialogBuilder(this);
					// A dialog is created here only to obtain its LayoutInflater for the custom
					// view.
					LayoutInflater inflater = mBuilder.create().getLayoutInflater();
					View view = inflater.inflate(R.layout.settingwifi_dialog_fp, null);

					final CheckBox checkBox = (CheckBox) view.findViewById(R.id.SettingWifiDialogCheckboxNoMoreFp);
					if (android.os.Build.VERSION.SDK_INT >= 26) {
						checkBox.setDefaultFocusHighlightEnabled(false);
					}
					mBuilder.setView(view);
					
					mBuilder.setTitle(R.string.SettingWifiDialogTitleFp);
					mBuilder.setIcon(DialogManager.getDialogIcon(this, 2));
					
					// はい
					mBuilder.setPositiveButton(
							this.getString(R.string.SettingWifiDialogButtonYesFp), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Yes continues into the permission chain; no and cancel both go to
							// the exit confirmation, which reopens this dialog.
							if( checkBox.isChecked() ) {
								PreferenceUtils.setWiFiSettingConfirmed(getApplicationContext(), true);
							}
							
							dialog.dismiss();
							
							// 起動処理を続ける
							continueOnCreateAfterChecking();
						}
					});
					
					// いいえ
					mBuilder.setNegativeButton(
							this.getString(R.string.SettingWifiDialogButtonNoFp), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// 終了ダイアログ
							Launcher.this.showEndAppConfirmFromWifiSetting();
						}
					});
					mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					    @Override
					    public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							
							// 終了ダイアログ
							Launcher.this.showEndAppConfirmFromWifiSetting();
					    }
					});
					AlertDialog wifiDialog = mBuilder.create();
					wifiDialog.setCanceledOnTouchOutside(false);
					return wifiDialog;
				} catch(OutOfMemoryError e) {
					return null;
				}
			// Positive starts the update; negative and cancel both go to the version-up exit
			// confirmation, which reopens this dialog.
			case VERSION_UP_DIALOG_FP:
				builder.setIcon(DialogManager.getDialogIcon(this, 2));
				builder.setTitle(getString(R.string.force_versionup_dialog_title_fp));
				builder.setMessage(mVersion.getVersionUpMessage());
				
				builder.setPositiveButton(R.string.force_versionup_dialog_positive_fp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommonUtils.performVersionUp(Launcher.this, mVersion);
					}
				});
				
				builder.setNegativeButton(R.string.force_versionup_dialog_negative_fp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Launcher.this.showEndAppConfirmVersionUp();
					}
				});
				
				builder.setCancelable(true);
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						Launcher.this.showEndAppConfirmVersionUp();
					}
				});
				
				Dialog versionUpDialogFp = builder.create();
				versionUpDialogFp.setCanceledOnTouchOutside(false); //キャンセルで閉じなくする
				return versionUpDialogFp;
			// Web EULA with agree and decline buttons. Agreeing runs finishLauncher(true) and then
			// enables new-content checks and their alarm; declining or cancelling opens the exit
			// confirmation of type FIRST.
			case UI_EULA_DIALOG_FP:
				// EULAチェックダイアログ
				try {
					String strLicenseUrl_fp = null;
		    		int maxHeight_fp = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		    		int maxWidth_fp = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		    				    	
			    	View webLayout = LayoutInflater.from(this.getApplicationContext()).inflate(
							R.layout.setting0708_dialog, null);
						
					builder.setTitle(R.string.UI_START_01);
					builder.setIcon(DialogManager.getDialogIcon(this, 0));
					builder.setPositiveButton(this.getString(
							R.string.UI_START_02), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						    // 同意する
							Launcher.this.removeDialog(UI_EULA_DIALOG);
							// finishLauncher stores the agreement flags and starts the next
							// screen. The settings that follow use the application context, so
							// they are still written after this activity finishes.
							Launcher.this.finishLauncher(true);
							
							PreferenceUtils.saveCheckNewContentsConfig(getApplicationContext(), true);
							
							AlarmUtils.setCheckNewContentsAlarm(getApplicationContext());
							PreferenceUtils.saveCheckHideForShshowInfo(getApplicationContext(), true);
						}
					});
				
					builder.setNegativeButton(this.getString(
							R.string.UI_START_03), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Launcher.this.showEndAppConfirm(UI_AGREE_TYPE_FIRST);
							
							PreferenceUtils.saveCheckHideForShshowInfo(getApplicationContext(), true);
						}
					});
						
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							Launcher.this.showEndAppConfirm(UI_AGREE_TYPE_FIRST);
							
							PreferenceUtils.saveCheckHideForShshowInfo(getApplicationContext(), true);
						}
					});
						
					builder.setView(webLayout);
			    	
					final AlertDialog dialog = builder.create();
					// Shown before the button lookups, since AlertDialog buttons are looked up
					// only after the dialog has been created.
					dialog.show();
			    	
					// ページの読み込みが終わるまでボタンを無効にする
					if(dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
					}
					if(dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
			    	
			    	// FrameLayoutの設定
					if (webLayout.findViewById(R.id.setting0708_frameview) != null) {
						LinearLayout.LayoutParams lllp
							= (LinearLayout.LayoutParams) webLayout.findViewById(
									R.id.setting0708_frameview).getLayoutParams();
							
						lllp.width = maxWidth_fp;
						lllp.height = maxHeight_fp;
					}
			    	
					// Webviewの設定
					mWebView = (WebView)webLayout.findViewById(R.id.setting0708_webview);
			    	
					// 【fp】
					if( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
						// On FP devices the standard buttons are hidden and replaced by soft-key
						// guides, and the web view takes focus so it can be scrolled by key.
						wrapper.showSoftkeyGuidePageScrollButton(dialog, mWebView, true, false);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
						wrapper.showSoftkeyGuidePositiveNegative(dialog);
						
						mWebView.setFocusable(true);
						mWebView.requestFocus();
						
						// デフォルト設定解除
						if (android.os.Build.VERSION.SDK_INT >= 26) {
							mWebView.setDefaultFocusHighlightEnabled(false);
						}
					}
					
					// 読み込み完了でボタンを有効にする
					mWebView.setWebViewClient(new WebViewClient() {
						@Override
				        public void onPageFinished (WebView view, String url) {
							super.onPageFinished(view, url);

							if(dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
								dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
							}
							if(dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							}
				 	   	}
					});
			    	
					// Webviewの設定
					WebSettings webview = mWebView.getSettings();
			    	
					webview.setDefaultTextEncodingName("utf-8");
					webview.setJavaScriptEnabled(true);
					webview.setBuiltInZoomControls(false);
					mWebView.setHorizontalScrollBarEnabled(false);

					// The license URL resource depends on whether RELEASE_STATE is PRODUCTION.
					if (ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
				 		strLicenseUrl_fp = this.getString(R.string.URL_SETTING_09);
					} else {
				 		strLicenseUrl_fp = this.getString(R.string.URL_SETTING_09_debug);
					}
					mWebView.loadUrl(strLicenseUrl_fp);	
					return dialog;
				} catch (OutOfMemoryError e) {
					LogUtils.logOufOffMemoryError();
					return null;
				}
			default:
				return null;
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before every show, including cached dialogs, so on FP devices focus moves back to
		// the positive button each time.
		switch (id) {
		case UI_SETTING_WIFI_DIALOG_FP:
		case UI_EULA_DIALOG_FP:
			// 【FP】ダイアログのフォーカス位置調整
			if( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
				if( dialog instanceof AlertDialog ) {
					((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void showWelcomeDialog() {
		final WelcomDialogFragment newFragment = new WelcomDialogFragment();
		// The fragment is added without a container and tagged with its class name.
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(newFragment, newFragment.getClass().getSimpleName());		
		// コミット
		ft.commitAllowingStateLoss();
		GalapagosApplication.setInterruptTop();
	}
}
