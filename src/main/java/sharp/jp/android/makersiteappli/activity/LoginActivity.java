/*
 * Shows the sign-in screen and prefills the ID from the launching intent, or otherwise restores
 * both ID and password from a Blockstore backup. Pressing sign-in sends the credentials through
 * login, which shows a progress dialog while the service request runs. The listener dismisses the
 * dialog and stops on an error or a not-logged-in result. Otherwise it backs the credentials up to
 * Blockstore, broadcasts LOGIN_SUCCESS_EVENT locally and calls transit2TartgetScreen, which opens
 * the TransitionObject passed in the intent or returns RESULT_OK to the caller. The other buttons
 * only open web pages, and the review-password checkbox toggles whether the password is visible.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.ProgressDialogFragment;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.SoundInfo;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * One onClick switch on the view id serves the sign-in and sign-up buttons and the four link rows
 * that onCreate registers with this listener.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String LOG_TAG = "LoginActivity";

    private EditText mEditId;
    private EditText mEditPwd;
    private CheckBox mCheckAutoLogin;
    private CheckBox mCheckReviewPassword;

    private ScrollView mScrollView;

    /**
     * Taken from the "Content id" extra; it is appended to the sign-up URL and passed to page-view
     * tracking, and is null when the extra is absent.
     */
    private String mContentId;

    /**
     * Starts as an empty instance so the sex listener can be attached in onCreate; login replaces
     * it with the object carried in the service result.
     */
    private LoginInfo mLoginInfo = new LoginInfo();

    /**
     * Read from EX_START_FROM_LINK; when true, leaving with back sets RESULT_OK even though no
     * sign-in happened.
     */
    private boolean mStartFromLink = false;

    /**
     * Created lazily by login and reused for later attempts, so it is null until the first sign-in
     * press.
     */
    private ProgressDialogFragment mProgressDialogFragment = null;

    //-----------------------------------------
    // override BaseActivity
    //-----------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 戻るボタンの処理
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // A back press while the progress dialog is visible only closes the dialog, and a
                // second press leaves the screen. Nothing here cancels the login request, so its
                // listener can still run and move to the next screen afterwards.
                if (mProgressDialogFragment != null && mProgressDialogFragment.getDialog() != null && mProgressDialogFragment.getDialog().isShowing()) {
                    mProgressDialogFragment.dismiss();
                    return;
                }

                // リンクから起動された場合は RESULT_OK を返して finish する
                if (mStartFromLink) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        };
        // Passing this activity as owner ties the callback to the activity lifecycle, so it is
        // removed when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // This happens before inflation, so the listener is attached even when inflation runs out
        // of memory and onCreate returns early.
        mLoginInfo.addSetSexListener(GoogleAnalytics2.getInstance(this));

        // If inflation throws OutOfMemoryError, the fallback content is set, and the
        // mIsOutOfMemory check below stops onCreate before any lookup of login views, which would
        // find nothing.
        try {
            // inflate content layout xml file.
            FrameLayout frameLayout = (FrameLayout)findViewById(R.id.content_main);
            frameLayout.removeAllViews();
            getLayoutInflater().inflate(R.layout.login_screen, frameLayout);
        } catch (OutOfMemoryError e) {
            setContentViewOutOffMemroyExecution();
        }

        if (mIsOutOfMemory) {
            return;
        }

        // initialize ActionBar.
        initActionBar(true, true, true, true, false, true);
        // initialize section bar
        initSectionBar();

        mScrollView = (ScrollView)findViewById(R.id.login_scroll_view);
        mEditId = (EditText)findViewById(R.id.login_edit_id);
        mEditPwd = (EditText)findViewById(R.id.login_edit_password);
        mCheckAutoLogin = (CheckBox)findViewById(R.id.login_chk_auto_login);
        mCheckReviewPassword = (CheckBox)findViewById(R.id.login_chk_review_password);

        // スクロールビューの影を調整
        mScrollView.setVerticalFadingEdgeEnabled(true);
        // getDimension returns pixels as a float, and the cast truncates it, so 12.75 becomes 12.
        mScrollView.setFadingEdgeLength((int)getResources().getDimension(R.dimen.general_scroll_shadow_size));


        Intent intent = getIntent();
        mContentId = intent.getStringExtra("Content id");
        mStartFromLink = intent.getBooleanExtra("EX_START_FROM_LINK", false);

        // A non-empty EX_LOGIN_ID wins and Blockstore is not read. Otherwise the backup is fetched
        // asynchronously and may fill both fields later.
        String loginIdString = intent.getStringExtra("EX_LOGIN_ID");
        // ログインIDがintentで取得できた場合
        if (null != loginIdString && !TextUtils.isEmpty(loginIdString)) {
            // ログインIDセット
            mEditId.setText(loginIdString);
        } else {
            getBlockStore();
        }

        // Enter key events from a hardware keyboard are consumed so they do nothing, while IME
        // actions arrive with a null event and fall through to the default handling.
        mEditId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        mEditPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        Button btnSignin = findViewById(R.id.login_btn_signin);
        btnSignin.setOnClickListener(this);

        Button btnSignup = findViewById(R.id.login_btn_signup);
        btnSignup.setOnClickListener(this);
        // Initial focus goes to the sign-up button rather than to either text field.
        btnSignup.requestFocus();

        FrameLayout tvWhat = findViewById(R.id.login_tv_whatissharpid_root);
        tvWhat.setOnClickListener(this);

        FrameLayout tvFrequentlyQuestion = findViewById(R.id.login_tv_frequently_question_root);
        tvFrequentlyQuestion.setOnClickListener(this);

        FrameLayout tvForgotId = findViewById(R.id.login_tv_forgot_id_root);
        tvForgotId.setOnClickListener(this);

        FrameLayout tvForgotPass = findViewById(R.id.login_tv_forgot_password_root);
        tvForgotPass.setOnClickListener(this);

        // On API 28 and later the window may draw into a display cutout on the short edges, and
        // the edit area gets a WindowInsetsListener to receive the insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);

            findViewById(R.id.login_edit_info).setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

    }

    /**
     * initialize section bar.
     */
    private void initSectionBar() {
        // 非メンバー
        initNonMemberBar();

        // メンバー
        initMemberBar();
    }

    /**
     * 非メンバーバー初期化
     */
    private void initNonMemberBar() {
        // The title view is looked up inside the non-member section, so only that bar's
        // separator_title is changed.
        View view = findViewById(R.id.section_bar_for_non_members);
        TextView tvSeparatorTitle = view.findViewById(R.id.separator_title);
        tvSeparatorTitle.setText(getString(R.string.UI_LOGIN_04));
    }

    /**
     * メンバーバー初期化
     */
    private void initMemberBar() {
        TextView tvSeparatorTitle = findViewById(R.id.separator_title);
        tvSeparatorTitle.setText(getString(R.string.UI_LOGIN_07));
    }

    /**
     * Overridden with an empty body, so nothing runs when BaseActivity calls this hook.
     */
    @Override
    protected void performUpdateCheck() {
        // nothing to do.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // sign in
            case R.id.login_btn_signin:
                // Saved login info is cleared before the fields are checked, so any sign-in press
                // drops it, even one with empty fields or no network.
                PreferenceUtils.clearLoginInfo(this);

                // The ID is trimmed but the password is not, so spaces typed around the password
                // are sent as part of it.
                String id = mEditId.getText().toString().trim();
                String pwd = mEditPwd.getText().toString();
                // If id or pwd is empty, show dialog.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)) {
                    // ネットワーク未接続時処理
                    // エラーダイアログ表示
                    if (!isNetworkConnected(true)) {
                        return;
                    }
                    GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
                    if (ga != null) {
                        ga.trackLoginEvent();
                    }
                    login(id, pwd);

                    // hide keyboard when login button is pressed.
                    if(getCurrentFocus() != null) {
                        // The keyboard is hidden after login has started, while the progress
                        // dialog is already showing.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    // COMMON_21 and MSG_009 are shown in error dialog.
                    mDialogManager.showSimpleMessage(getString(R.string.COMMON_21), getString(R.string.MSG_009), 3);
                }

                break;

            // sign up
            case R.id.login_btn_signup:
                // ネットワーク未接続時処理
                // エラーダイアログ表示
                if (!isNetworkConnected(false)) {
                    // Unlike the sign-in branch, the network check here is called with false and
                    // this branch shows the error dialog itself.
                    mDialogManager.show_ui_error_18();
                    return;
                }

                // The content id is appended with no separator added here, so a content id of 123
                // simply follows the URL_LOGIN_02 text.
                StringBuilder linkStr = new StringBuilder(getString(R.string.URL_LOGIN_02));
                if (mContentId != null) {
                    linkStr.append(mContentId);
                }
                CommonUtils.launchChrome(this, linkStr.toString(), null);

                break;

            case R.id.login_tv_whatissharpid_root:
                CommonUtils.launchChrome(this, getString(R.string.URL_LOGIN_01).toString(), null);
                break;

            case R.id.login_tv_forgot_id_root:
                CommonUtils.launchChrome(this, getString(R.string.URL_LOGIN_03).toString(), null);
                break;

            case R.id.login_tv_forgot_password_root:
                CommonUtils.launchChrome(this, getString(R.string.URL_LOGIN_04).toString(), null);
                break;

            case R.id.login_tv_frequently_question_root:
                CommonUtils.launchChrome(this, getString(R.string.URL_LOGIN_05).toString(), null);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // if application is recovery from out of memory.
        if (mIsOutOfMemory) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // when return from various screen, set check box state.
        int cursor = mEditPwd.getSelectionStart();

        // setInputType resets the selection, so the cursor position is read first and restored
        // after the type is applied. The same type pairing is used in onCheckboxClicked.
        if (mCheckReviewPassword.isChecked()) {

            mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEditPwd.setSelection(cursor);
        } else {

            mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditPwd.setSelection(cursor);
        }

    }

    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // The meta view source is recorded before the early returns, so it is set even when out of
        // memory or without an SD card, while the page view is tracked only when both checks pass.
        super.onStart();

        // GoogleAnalytics
        GoogleAnalytics2.getInstance(this).setMetaViewActionFrom(getIntent());

        // when during out of memory of application, not execute onStart.
        if (mIsOutOfMemory) {

            return;
        }

        // when not contain sdcard, not execute screen transition.
        if (!hasSDCard()) {

            return;
        }

        // GoogleAnalytics
        GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
        // A null instance skips only the page-view tracking.
        if (ga != null) {
            ga.trackPageViewLogin(mContentId);
        }
    }


    /**
     * Its public single-View signature fits an android:onClick handler declared in a layout. Only
     * the review-password checkbox is handled, and any other id falls through the switch with no
     * effect.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        int cursor = mEditPwd.getSelectionStart();
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        switch(view.getId()) {

            case R.id.login_chk_review_password:
                if (checked) {

                    mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEditPwd.setSelection(cursor);
                } else {
                    mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditPwd.setSelection(cursor);
                }
        }
    }


    /**
     * Shows the progress dialog and then starts the service request with the auto-login checkbox
     * state, passing false as the third argument. The outcome is handled in onNotify.
     */
    private void login(final String id, final String pwd) {



        // The same fragment and tag are used on every attempt.
        final FragmentManager fm =getSupportFragmentManager();
        if(mProgressDialogFragment == null) {
            mProgressDialogFragment =ProgressDialogFragment.newInstance(getString(R.string.MSG_034));
        }
        mProgressDialogFragment.show(fm, "LoginActivity#ProgressDialogFragment");

        // mGalapagosService is a static field on GalapagosApplication, so this call relies on the
        // application having set it before the user can press sign-in.
        GalapagosApplication.mGalapagosService.login(id, pwd, false,mCheckAutoLogin.isChecked(), new AsyncTaskListener() {

            @Override
            public void onNotify(final Result result) {

                // The dialog is dismissed before any check, so every outcome, errors included,
                // closes it.
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismiss();
                }

                // hasErrorInResult with false decides whether the response is an error, and on
                // error the user stays on this screen.
                if (hasErrorInResult(result, false)) {
                    return;
                }

                // A null result or one that has not logged in leaves the screen open, and this
                // code shows no message.
                mLoginInfo = (LoginInfo)result.getResult();

                if(mLoginInfo == null) {
                    return;
                }

                if (!mLoginInfo.hasLoggedin()) {
                    return;
                }

                // The backup is written only after a confirmed login, with the same trimmed ID and
                // password that were sent, so a later launch without EX_LOGIN_ID can prefill them.
                putBlockStore(id, pwd);
                // Send Login Success
                Intent loginSuccess = new Intent("LOGIN_SUCCESS_EVENT");
                // The broadcast goes through LocalBroadcastManager, so only receivers registered
                // with it inside this app for that action receive it.
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(loginSuccess);
                // If isOldServer flag is true, instruction dialog is shown
                if (mLoginInfo.isOldServer()) {
                    // Instruction dialog is shown and transition new server site and back
                    mDialogManager.show_ui_login_18(
                            mLoginInfo.getTransitionalString(), new Runnable() {
                                // On the old-server path both dialog choices end in
                                // transit2TartgetScreen, and this first choice opens URL_LOGIN_06
                                // in a browser before doing so.
                                @Override
                                public void run() {
                                    // Launch browser and transit target screen.
                                    CommonUtils.launchBrowser(
                                            LoginActivity.this,
                                            getString(R.string.URL_LOGIN_06).toString(),
                                            null);
                                    CommonUtils.logDebug(LOG_TAG, "It is old server. Transit to link " + getString(R.string.URL_LOGIN_06));
                                    transit2TartgetScreen();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    transit2TartgetScreen();
                                }
                            });
                } else {
                    // transit from login screen to specified target screen.
                    transit2TartgetScreen();
                }
            }
        });
    }

    /**
     * Both branches finish this activity, so a successful sign-in never leaves the login screen on
     * the back stack.
     */
    private void transit2TartgetScreen() {

        // CommonUtils.transitScreen is called with true before finish, so the target screen starts
        // and this one closes.
        TransitionObject finalScreenObj = (TransitionObject)getIntent().getSerializableExtra("transitObj");
        // 最終的な遷移先画面に係る情報が保管された TransitionObject が取得できた場合はそのまま遷移
        if (finalScreenObj != null) {
            // 遷移
            CommonUtils.transitScreen(this, finalScreenObj, true);
            finish();
        }else {
            // The SoundInfo extra is copied unchanged into the result, so the caller gets back
            // exactly what it passed in.
            SoundInfo soundinfo = getIntent().getParcelableExtra("EX_SOUND");
            // サウンドオブジェクトが取得できた場合は結果に付けて戻る
            if (soundinfo != null) {
                Intent intent = new Intent();
                intent.putExtra("EX_SOUND", soundinfo);
                setResult(RESULT_OK, intent);
            }else {
                setResult(RESULT_OK);
            }
            // back to previous screen.
            finish();
        }
    }

    //-----------------------------------------
    // for BlockStore API
    //-----------------------------------------
    public static class BlockStoreData implements Serializable {
        /**
         * BlockStoreData is the Serializable pair written to Blockstore. It declares no
         * serialVersionUID, so Java computes one from the class shape, and changing its name,
         * package or fields can stop an earlier backup from reading back.
         */
        private String pass;
        private String id;

        public BlockStoreData(String id, String pass){
            putID(id);
            putPASS(pass);
        }

        public void putID(String id) {
            this.id = id;
        }

        public String getID() {
            return id;
        }

        public void putPASS(String pass) {
            this.pass = pass;
        }

        public String getPASS() {
            return pass;
        }
    }


    /**
     * Writes obj with ObjectOutputStream into memory and returns the bytes, so obj and everything
     * it references must be Serializable or writeObject throws.
     */
    public static byte[] convertObjectToBytes(Object obj) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(obj);
            return baos.toByteArray();
        }
    }

    /**
     * Reads exactly one object back and leaves the cast to the caller, so bytes holding another
     * type fail at that cast.
     */
    public static Object convertBytesToObject(byte[] bytes)
            throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try (ObjectInputStream ois = new ObjectInputStream(bais)) {
            return ois.readObject();
        }
    }



    //-----------------------------------------
    // put block store data
    //-----------------------------------------
    private void putBlockStore(String id, String pass) {

        // Serialization failures are logged and swallowed so a successful login still goes on to
        // transit. The store outcome arrives asynchronously and is only logged.
        try {
            byte[] bytes = convertObjectToBytes(new BlockStoreData(id, pass));
            // The client is built from this activity, and its success value is only logged.
            Blockstore.getClient(LoginActivity.this)
                    .storeBytes(new StoreBytesData.Builder().setBytes(bytes).build())
                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                              @Override
                                              public void onSuccess(Integer integer) {
                                                  CommonUtils.logDebug(LOG_TAG, "Success BlockStore backup");
                                              }
                                          }
                    )
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CommonUtils.logError(LOG_TAG, "Failed BlockStore backup", e);
                        }
                    });
        } catch (Exception e) {
            CommonUtils.logError(LOG_TAG, "Exception BlockStore backup", e);
        }

    }

    //-----------------------------------------
    // get block store data
    //-----------------------------------------
    private void getBlockStore() {

        // Called only when no EX_LOGIN_ID was supplied, and the outcome arrives asynchronously
        // after onCreate has returned.
        Blockstore.getClient(this).retrieveBytes()
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                          @Override
                                          public void onSuccess(byte[] bytes) {
                                              // An empty array means there is no backup, and the
                                              // fields stay as they are.
                                              if (bytes.length == 0) {
                                                  CommonUtils.logError(LOG_TAG, "Bytes is empty");
                                                  return;
                                              } else {
                                                  try {
                                                      BlockStoreData data = (BlockStoreData) convertBytesToObject(bytes);
                                                      CommonUtils.logDebug(LOG_TAG, "Success BlockStore retrieve");
                                                      // Both fields are overwritten whenever this callback
                                                      // arrives, replacing anything typed into them by
                                                      // then. Bytes that do not deserialize to
                                                      // BlockStoreData are logged and ignored.
                                                      mEditId.setText(data.getID());
                                                      mEditPwd.setText(data.getPASS());
                                                  } catch (Exception e) {
                                                      CommonUtils.logError(LOG_TAG, "Exception BlockStore retrieve", e);
                                                  }
                                              }
                                          }
                                      }

                )
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CommonUtils.logError(LOG_TAG, "Failed BlockStore retrieve", e);
                    }
                });
    }


}
