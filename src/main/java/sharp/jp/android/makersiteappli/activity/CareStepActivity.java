/*
 * Runs a multi-step care flow as one activity: it checks permissions, shows the first step
 * fragment (or jumps to step 2 when a "SKIP" extra is present), and launches external camera apps
 * for a video and a still image. The camera results come back through onActivityResult. A video is
 * accepted only if it lasts at least ten seconds, and its URI and display name are kept in fields.
 * Each transition copies these fields and the intent's token into a Bundle for the next fragment.
 * The fields are saved in onSaveInstanceState and restored in onCreate, because the activity can
 * be recreated while a camera app is in front.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.CareStep1Fragment;
import sharp.jp.android.makersiteappli.fragment.CareStep2Fragment;
import sharp.jp.android.makersiteappli.fragment.CareStep3Fragment;
import sharp.jp.android.makersiteappli.fragment.CareStepQuestionFragment;
import sharp.jp.android.makersiteappli.models.DialogManager;

/**
 * ケアシーケンス画面のアクティビティ<br>
 * <br>
 * 動画やフラグメント制御をまとめます<br>
 *
 */
public class CareStepActivity extends AppCompatActivity {
    /** ログタグ */
    public static final String LOG_TAG = "CareStepActivity";

    /** EXTRA: 動画URI */
    public static final String EXTRA_URI = "URI";

    /** EXTRA: 動画ファイル名 */
    public static final String EXTRA_NAME = "NAME";

    /** 動画撮影時間の下限 10秒 */
    private final static int MIN_MOVIE_TIME = 10 * 1000;

    /** 動画撮影時のリクエストコード */
    private final static int REQ_CODE_MOVIE = 537;

    /** 画像撮影時のリクエストコード */
    private final static int REQ_CODE_IMAGE = 536;

    /** EXTRA: 動画の長さ */
    public final static String EXTRA_DURATION = "DURATION";

    /** トークン */
    public final static String EXTRA_TOKEN = "TOKEN";

    /** 画像ファイル用URI */
    public final static String EXTRA_IMAGE_URI = "IMAGE_URI";

    /** 画像保存パス(補助データ) */
    public final static String EXTRA_IMAGE_PATH = "IMAGE_PATH";

    /** 動画制限サイズ（10Mbyte） */
    private final static int LIMIT_MOVIE_RECODE_SIZE = 1024 * 1024 * 10;

    /** 表示中のフラグメント */
    private Fragment mCurrentFragment;

    /** 動画の長さ */
    private long mDuration;

    /** 動画ファイルURI */
    private String mMovieUriString = null;

    /**
     * Display name read from MediaStore by getFileName; stays null until a video passes
     * checkMovie.
     */
    private String mMovieFileName = null;

    /** 画像用データ(補助データ) */
    private String mImageUriString = null;

    /**
     * Absolute path of the empty temp file made on devices below Android 10; onActivityResult uses
     * it to delete that file when capture is cancelled.
     */
    private String mImageFilePath = null;

    /**
     * Assigned in onCreate only after the permission check passes, so it is still null when
     * onCreate finishes early.
     */
    public DialogManager mDialogManager;

    @Override
    protected void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Restores what onSaveInstanceState wrote under the same keys, so a camera result arriving
        // after recreation still finds the image URI and path.
        if (saveInstanceState != null) {
            // 復帰時用のデータ復元
            mDuration = saveInstanceState.getLong(EXTRA_DURATION);
            mMovieUriString = saveInstanceState.getString(EXTRA_URI);
            mMovieFileName = saveInstanceState.getString(EXTRA_NAME);
            mImageUriString = saveInstanceState.getString(EXTRA_IMAGE_URI);
            mImageFilePath = saveInstanceState.getString(EXTRA_IMAGE_PATH);
        }

        // The back callback is registered before the permission check, so it exists even when the
        // activity finishes at once.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 戻るボタン処理
                if (mCurrentFragment instanceof CareStepQuestionFragment) {
                    // アンケート中に戻るとアンケートを終了
                    mDialogManager.showConfirmDialog(R.string.CARE_QUESTION_END, () -> transitionStepComplete(null));
                } else {
                    // Steps 2, 3 and the question step are added with a back stack entry, so back
                    // pops to the previous step; step 1 has no entry, so back there finishes the
                    // activity.
                    final FragmentManager fm = getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        // バックスタック有り
                        fm.popBackStack();
                    } else {
                        // バックスタック無し
                        finish();
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // Without permissions, control passes to PermissionCheckActivity with this class name and
        // the activity finishes before a layout or dialog manager is set up.
        if (!PermissionCheckActivity.checkPermissionChecker(this)) {
            // 権限なし
            final String packageName = this.getPackageName();
            final String finishActivityName = CareStepActivity.class.getName();
            PermissionCheckActivity.startPermissionCheckActivity(this, packageName, finishActivityName);
            finish();
            return;
        }
        setContentView(R.layout.activity_care_step);

        // 準備
        mDialogManager = DialogManager.prepareSingleton(this);

        // 画面制御
        if (getIntent().hasExtra("SKIP")) {
            transitionStep2();
        } else {
            transitionStep1();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so later getIntent calls, such as reading the token in the step
        // transitions, see the new extras.
        setIntent(intent);

        // A DBG_TEST value of 0 opens the question step and 1 opens step 2; any other value,
        // including the -1 default, changes nothing.
        if (getIntent().hasExtra("DBG_TEST")) {
            int nStep = getIntent().getIntExtra("DBG_TEST", -1);
            if (nStep == 0) {
                transitionStepQuestion();
            } else if (nStep == 1) {
                transitionStep2();
            }
        } else {
            transitionStep1();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An image result is handled first and returns in every branch except the failure dialog,
        // after which control falls into the switch below.
        if (requestCode == REQ_CODE_IMAGE) {
            if (resultCode == RESULT_CANCELED) {
                // Below Android 10 the empty temp file is removed by path; from Android 10 on, the
                // MediaStore row inserted in getImageContentUri is deleted, so a cancelled capture
                // leaves no empty entry.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    try {
                        File imgFile = new File(mImageFilePath);
                        imgFile.delete(); // 撮影を取り消したので作成済みのファイルを削除
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mImageUriString != null) {
                        ContentResolver cr = getContentResolver();
                        Uri imgUri = Uri.parse(mImageUriString);
                        cr.delete(imgUri, null, null);
                    }
                }
                return;
            } else {
                // Success depends on the URI stored by startImageCapture before launch; the camera
                // app wrote the photo to that URI rather than returning data.
                if (mImageUriString != null) {
                    transitionStep3();
                    return;
                } else {
                    showImageFialDialog();
                }
            }
        }

        switch (requestCode) {
            case REQ_CODE_MOVIE:
                if (resultCode == RESULT_CANCELED) {
                    // 動画撮影を途中で終了した場合、処理しない
                    return;
                }
                // checkMovie also sets mDuration as a side effect, so the duration passed to step
                // 2 comes from this check.
                if (checkMovie(data)) {
                    Uri fileUri = data.getData();

                    mMovieUriString = fileUri.toString();
                    mMovieFileName = getFileName(fileUri);

                    transitionStep2();
                } else {
                    showMovieFialDialog();
                }
                break;
        }
    }

    /**
     * Queries only the DISPLAY_NAME column; if the cursor is null or empty, the default "file.mp4"
     * is returned.
     */
    private String getFileName(Uri uri) {
        String result = "file.mp4";
        String[] columns = {android.provider.MediaStore.Video.Media.DISPLAY_NAME};
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri ,columns, null, null, null);
        if (cursor != null) {
            int index;
            if (cursor.moveToFirst()) {
                index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DISPLAY_NAME);
                result = cursor.getString(index);
            }
            cursor.close();
        }

        return result;
    }

    public void startMovieRecorder() {
        // インテントの生成
        final Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // 撮影する動画の条件を設定
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);  // 0の場合は低画質
        // The limit is 1024 * 1024 * 10 = 10485760 bytes, cast to long for EXTRA_SIZE_LIMIT.
        i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) LIMIT_MOVIE_RECODE_SIZE); // ファイルサイズ制限（10Mbyte）

        // 撮影できるアプリがあるか確認
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(i, REQ_CODE_MOVIE);
        } else {
            showCameraFialDialog();
        }
    }

    public void startImageCapture() {
        // インテントの生成
        final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The destination is created before launch so the camera writes into it; a null result
        // means neither the file nor the MediaStore row could be created.
        Uri imageUri = getImageContentUri();
        if (imageUri == null) {
            showImageFialDialog();
            return;
        }
        // Stored before startActivityForResult so onActivityResult can find or delete the target
        // even after recreation.
        mImageUriString = imageUri.toString();
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // 撮影できるアプリがあるか確認
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(i, REQ_CODE_IMAGE);
        } else {
            showCameraFialDialog();
        }
    }

    private Uri getImageContentUri() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android10 未満はファイルパスから登録
            return getImageContentUriLegacy();
        } else {
            // コンテントプロバイダに保存先を登録
            Uri baseUri;
            // From Android 10 a new row in the primary external images collection is inserted,
            // named "CARE_" plus the current milliseconds, for example CARE_1700000000000.jpg;
            // insert returns the row URI or null.
            baseUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "CARE_" + System.currentTimeMillis() + ".jpg");
            return getContentResolver().insert(baseUri, contentValues);
        }
    }

    private Uri getImageContentUriLegacy() {
        File tempFile = null;
        try {
            // createTempFile inserts a unique random part between the "care_" prefix and ".jpg",
            // so repeated captures do not collide.
            tempFile = File.createTempFile("care_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 空のファイル作成
        if (tempFile == null) {
            // ファイル作成失敗
            return null;
        }

        mImageFilePath = tempFile.getAbsolutePath();

        // 既にコンテントプロバイダに同じパスのファイルが存在するかチェック
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, "" +
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{mImageFilePath}, null);
        // If MediaStore already indexes this path, its _ID is reused; for example _ID 42 yields
        // EXTERNAL_CONTENT_URI with "/42" appended instead of inserting a second row.
        if (cursor != null && cursor.moveToFirst()) {
            // すでにあるので、そこを再利用
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }

        // ファイルがあるので登録
        if (tempFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, mImageFilePath);
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private void transitionStep1() {

        // 新しいフラグメントを生成します。
        mCurrentFragment = CareStep1Fragment.newInstance();

        // Replaced without a back stack entry, so step 1 is the base of navigation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mCurrentFragment)
                .commit();
    }

    private void transitionStep2() {
        Bundle bundle = new Bundle();
        if(mMovieUriString!=null) {
            bundle.putString(EXTRA_URI, mMovieUriString);
        }
        if(mMovieFileName!=null) {
            bundle.putString(EXTRA_NAME, mMovieFileName);
        }
        bundle.putString(EXTRA_TOKEN, getIntent().getStringExtra(EXTRA_TOKEN));
        // Duration is in milliseconds and cast to int, for example 15000 for a 15-second clip; it
        // is 0 when no video has been checked yet.
        bundle.putInt(EXTRA_DURATION, (int)mDuration);

        // フラグメント作成
        mCurrentFragment = CareStep2Fragment.newInstance();
        mCurrentFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, mCurrentFragment)
                .commit();
    }

    /**
     * Returns true only for a non-null result whose URI MediaPlayer can open with a duration of at
     * least MIN_MOVIE_TIME, so 9500 ms fails and 12000 ms passes.
     */
    private boolean checkMovie(Intent data) {
        boolean bRet = false;

        if (data == null) {
            return bRet;
        }

        if (data.getData() == null) {
            // 動画ファイルパスの取得に失敗
            return bRet;
        }

        Uri videoUri = data.getData();

        // 動画の情報を取得
        MediaPlayer player = MediaPlayer.create(this, videoUri);
        if (player == null) {
            // リソースの取得に失敗
            return bRet;
        }

        // 動画時間を確認
        mDuration = player.getDuration();
        // The player is created only to read the duration and is released right away to free the
        // media resources.
        player.release();

        if (mDuration >= MIN_MOVIE_TIME) {
            bRet = true;
        }

        return bRet;
    }

    private void transitionStep3() {
        Bundle bundle = new Bundle();
        if(mMovieUriString!=null) {
            bundle.putString(EXTRA_URI, mMovieUriString);
        }
        if(mMovieFileName!=null) {
            bundle.putString(EXTRA_NAME, mMovieFileName);
        }
        // Unlike step 2, the image URI is always put, even when null.
        bundle.putString(EXTRA_IMAGE_URI, mImageUriString);
        bundle.putString(EXTRA_TOKEN, getIntent().getStringExtra(EXTRA_TOKEN));
        bundle.putInt(EXTRA_DURATION, (int)mDuration);

        // フラグメント作成
        mCurrentFragment = CareStep3Fragment.newInstance();
        mCurrentFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, mCurrentFragment)
                .commit();
    }

    public void transitionStepQuestion() {
        Bundle bundle = new Bundle();

        // フラグメント作成
        mCurrentFragment = CareStepQuestionFragment.newInstance();
        // The question step gets an empty Bundle; back from it opens the end-confirmation dialog
        // instead of popping.
        mCurrentFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, mCurrentFragment)
                .commit();
    }

    public void transitionStepComplete(String debugMessage) {
        // finish is called before starting CareCompleteActivity, so the care flow is not left in
        // the task behind the completion screen.
        finish();

        Intent i = new Intent();
        // デバッグ出力メッセージ
        i.putExtra("dbg", debugMessage);
        i.setClass(this, CareCompleteActivity.class);
        startActivity(i);
    }

    // ダイアログ表示
    public void showCameraFialDialog() {
        // Each show*Dialog method passes a fixed integer code to showCareErrorDialog: 1 here, 0
        // for the movie, 4 for the image, and 2 and 3 for the two send errors.
        mDialogManager.showCareErrorDialog(1);
    }

    public void showMovieFialDialog() {
        mDialogManager.showCareErrorDialog(0);
    }

    public void showImageFialDialog() {
        mDialogManager.showCareErrorDialog(4);
    }

    public void showCantSendErrorDialog() {
        mDialogManager.showCareErrorDialog(2);
    }

    public void showSendErrorDialog() {
        mDialogManager.showCareErrorDialog(3);
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Writes the same keys that onCreate reads back, so the five fields survive recreation
        // while the camera app is in front.
        saveInstanceState.putLong(EXTRA_DURATION, mDuration);
        saveInstanceState.putString(EXTRA_URI, mMovieUriString);
        saveInstanceState.putString(EXTRA_NAME, mMovieFileName);
        saveInstanceState.putString(EXTRA_IMAGE_URI, mImageUriString);
        saveInstanceState.putString(EXTRA_IMAGE_PATH, mImageFilePath);
    }

}
