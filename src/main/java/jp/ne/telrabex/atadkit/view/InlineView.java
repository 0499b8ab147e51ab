/*
 * Shows image banner ads and keeps a per-frame registry of live instances, so refreshAd and stopAd
 * act on every view sharing a frame ID. Loading runs checkInit, then requestBanners with the
 * installed-client list from TrackingDatabase, then showBanners. showBanners stacks one
 * BannerImageView per banner and, when a refresh interval is set, starts a RotateThread. Rotation
 * is coordinated through the shared threadName under lock: only the thread whose name matches may
 * act, so renaming it ends any older waiting thread. Focus colors are parsed once into static
 * fields shared by all instances.
 */
package jp.ne.telrabex.atadkit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.WeakHashMap;

import jp.ne.telrabex.atadkit.tool.AppConfig;
import jp.ne.telrabex.atadkit.tool.TrackingDatabase;

/**
 * 画像バナーを表示します。
 * <p>
 * 既定以外の広告枠IDを指定するには，サーバ枠毎にインスタンスを一つ保持し，
 * {@link #stopAd}，{@link #refreshAd}を適宜呼び出してください。
 * {@link #stopAd}，{@link #refreshAd}は同じ枠を指定する他のインスタンスにも反映されます（はずです）。
 * </p>
 */
@SuppressLint("UseSparseArrays")
public final class InlineView extends BaseAdView implements AdView {

    /**
     * デフォルトの広告枠幅です (320dp)。
     *
     * @see {@link InlineView#InlineView(Context, int, int, boolean, AdViewStateChangeListener, int, int)}
     */
    public static final int REGULAR_WIDTH = 320;

    /**
     * デフォルトの広告枠の高さです (50dp)。
     *
     * @see {@link InlineView#InlineView(Context, int, int, boolean, AdViewStateChangeListener, int, int)}
     */
    public static final int REGULAR_HEIGHT = 50;

    /**
     * Maps a frame ID to its views. Weak keys let collected views drop out without explicit
     * unregistering; only the keys are read.
     */
    private final static HashMap<Integer, WeakHashMap<InlineView, String>> instancesByFrame = new HashMap<>();
    private final static Object instanceLock = new Object();
    /**
     * -1 means not yet loaded. loadFocusStyle sets it to the parsed alpha or to 0, so parsing is
     * attempted at most once per process.
     */
    private static int focusAlpha = -1;
    private static int pressColor = 0; //タッチ時の表示色
    private static int selectedColor = 0; //選択時の表示色
    private static int focusColor = 0; //フォーカス時の表示色

    /**
     * -1 means no explicit size, so onMeasure passes the parent's specs through unchanged. The XML
     * constructor leaves both at -1.
     */
    private int adWidth = -1; //ビューの指定幅（dp）
    private int adHeight = -1; //ビューの指定高（dp）

    public InlineView(final Context context, final int frameId, final int refreshRate, final boolean reloadOnInterval, final AdViewStateChangeListener stateChangeListener, final int adWidth, final int adHeight) {
        super(context, new AdConfig(frameId, refreshRate, 10, reloadOnInterval), 1, null, stateChangeListener);

        this.adWidth = adWidth;
        this.adHeight = adHeight;

        // Focusable so D-pad and Enter key events reach onKeyDown.
        this.setFocusable(true);

        loadFocusStyle();

        // Runs after super so config already holds the frame number the view is registered under.
        registerInstance(config.frameNo, this);
    }

    public InlineView(final Context context, final AttributeSet attrs) {
        super(context, attrs, true, 10, 1, null, null);

        this.setFocusable(true);

        loadFocusStyle();

        registerInstance(config.frameNo, this);
    }

    @Override
    protected void autoStartAd() {
        if (config.autoStart) {
            loadBanners();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.adWidth != -1) {
            float density = getContext().getResources().getDisplayMetrics().density;
            // Forces an exact pixel size regardless of the parent; e.g. 300x250 dp at density 1.5
            // gives 450x375 px.
            int width = (int) (adWidth * density + 0.5F);
            int height = (int) (adHeight * density + 0.5F);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 広告を更新します。
     */
    @Override
    public void refreshAd() {
        // Reloads every live view registered for this frame, including this one.
        ArrayList<InlineView> viewAry = getInstances(config.frameNo);

        for (int cnt = 0; cnt < viewAry.size(); cnt++) {
            viewAry.get(cnt).loadBanners();
        }
    }

    /**
     * バナー画像のロードを開始します。
     */
    private void loadBanners() {
        checkInit(new InitCallback() {
            @Override
            public void onResult(Boolean initFlg) {
                if (initFlg) {
                    // Falls back to an empty string when the database read fails, so the banner
                    // request is still sent.
                    String instClients = "";
                    try {
                        instClients = TrackingDatabase.getInstalledClients(getContext());
                    } catch (Exception ex) {

                    }
                    InlineView.this.requestBanners(instClients, new BannerCallback() {
                        @Override
                        public void onBannersLoaded(ArrayList<BannerRecord> bannerRecAry) {
                            // A null or empty result is treated the same as a failed load.
                            if (bannerRecAry == null || bannerRecAry.size() < 1) {
                                onLoadError();
                            } else {
                                showBanners(bannerRecAry);
                            }
                        }
                    });
                } else {
                    onLoadError();
                }
            }
        });
    }

    /**
     * バナー画像を表示します。
     *
     * @param  bannerRecAry 表示するバナー画像のレコード
     */
    private void showBanners(ArrayList<BannerRecord> bannerRecAry) {
        // Holds the lock shared with RotateThread and stopRotation while replacing the banners and
        // claiming threadName.
        synchronized (lock) {
            removeAllViews();
            for (int cnt = 0; cnt < bannerRecAry.size(); cnt++) {
                BannerImageView imageView = new BannerImageView(getContext(), bannerRecAry.get(cnt), this, focusAlpha, pressColor, selectedColor, focusColor);
                // Each banner fills the whole view, so they stack and only the topmost child is
                // seen and clicked.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                addView(imageView, layoutParams);
            }

            // bringChildToFront moves the child to the end of the child list. That last child is
            // drawn on top and receives the forwarded clicks.
            bringChildToFront(getChildAt(0));
            overlayView.setVisibility(VISIBLE);

            if (config.refreshSec != 0) {
                // A fresh random name makes the new thread the only owner; an older RotateThread
                // sees a mismatch after its sleep and exits.
                threadName = "WaitThreadD" + Integer.toString(new Random().nextInt());
                Thread thread = new Thread(new RotateThread(), threadName);
                thread.start();
            }
        }
    }

    /**
     * 前景・背景色・アルファ値の設定を読込みます。
     */
    private void loadFocusStyle() {
        if (focusAlpha == -1) {
            try {
                String focusXml = AppConfig.getFocusStyle(getContext());
                // Expects "AA,RRGGBB,RRGGBB,RRGGBB"; e.g. "80,FF0000,00FF00,0000FF" gives alpha
                // 128 with red press, green selected and blue focus colors.
                if (!focusXml.matches("[0-9a-fA-F]{2},[0-9a-fA-F]{6},[0-9a-fA-F]{6},[0-9a-fA-F]{6}")) {
                    throw new Exception();
                }

                String[] focusXmlAry = focusXml.split(",");

                final int tmpFocusAlpha = Integer.parseInt(focusXmlAry[0], 16);
                final int tmpPressColor = Color.parseColor("#" + focusXmlAry[1]);
                final int tmpSelectedColor = Color.parseColor("#" + focusXmlAry[2]);
                final int tmpFocusColor = Color.parseColor("#" + focusXmlAry[3]);
                //定義中に例外が発生した場合は既定値を設定するので，ここまで到達した時点で最終的な値を設定
                focusAlpha = tmpFocusAlpha;
                pressColor = tmpPressColor;
                selectedColor = tmpSelectedColor;
                focusColor = tmpFocusColor;
            } catch (Exception ex) {
                // Any failure, including a null string, leaves the colors at 0 and alpha at 0.
                // Because -1 is never restored, parsing is not retried.
                focusAlpha = 0;
            }
        }
    }

    /**
     * 非表示にしたバナーを削除し，次のビューをフェードイン表示します。
     */
    private void removeHiddenAndFade() {
        // Posts to the main looper because RotateThread calls this from a background thread, and
        // views may only change on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<BannerImageView> removeTargetViewAry = new ArrayList<>();
                // Gone children are collected first and removed afterwards so removals do not
                // shift indices during the scan.
                for (int idx = 0; idx < getChildCount(); idx++) {
                    BannerImageView removeView = (BannerImageView) getChildAt(idx);
                    if (removeView.getVisibility() == GONE) {
                        removeTargetViewAry.add(removeView);
                    }
                }

                for (int idx = 0; idx < removeTargetViewAry.size(); idx++) {
                    removeView(removeTargetViewAry.get(idx));
                }

                if (getChildCount() > 1) { //バナー画像が２個以上残っている場合は次の画像をフェードイン表示
                    try {
                        // Moves the bottom banner to the top and fades it in over one second. With
                        // a single banner left, nothing rotates.
                        BannerImageView animView = (BannerImageView) getChildAt(0);
                        bringChildToFront(animView);
                        AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
                        alphaAnim.setDuration(1000L);

                        animView.startAnimation(alphaAnim);
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * インスタンスをWeakReferenceで保持します。
     *
     * @param  frameId 広告フレームID
     * @param  view 保持するInlineViewのインスタンス
     */
    private static void registerInstance(Integer frameId, InlineView view) {
        synchronized (instanceLock) {
            // Creates the per-frame map on first registration for that frame.
            WeakHashMap<InlineView, String> instanceMap = instancesByFrame.get(frameId);
            if (instanceMap == null) {
                instanceMap = new WeakHashMap<>();
                instancesByFrame.put(frameId, instanceMap);
            }
            instanceMap.put(view, "x");
        }
    }

    /**
     * 指定されたフレームIDのインスタンスを返します。
     *
     * @param  frameId 広告フレームID
     */
    private static ArrayList<InlineView> getInstances(Integer frameId) {
        // Copies the live keys into a strong list so callers can iterate while the weak map may
        // shrink. An unknown frame yields an empty list.
        WeakHashMap<InlineView, String> instanceMap = instancesByFrame.get(frameId);
        ArrayList<InlineView> viewAry = new ArrayList<>();

        if (instanceMap != null) {
            Iterator<InlineView> viewIt = instanceMap.keySet().iterator();
            while (viewIt.hasNext()) {
                InlineView view = viewIt.next();
                if (view != null) {
                    viewAry.add(view);
                }
            }

            return viewAry;
        } else {
            return viewAry;
        }
    }

    /**
     * 広告を停止します。
     */
    @Override
    public void stopAd() {
        // Stops rotation on every live view of this frame; the banners stay on screen.
        ArrayList<InlineView> viewAry = getInstances(config.frameNo);

        for (int cnt = 0; cnt < viewAry.size(); cnt++) {
            viewAry.get(cnt).stopRotation();
        }
    }

    /**
     * 広告の自動更新を停止します（ビューの状態変化は起こりません）。
     */
    private void stopRotation() {
        synchronized (lock) {
            // Started threads are always named with a "WaitThread" prefix, so this name matches
            // none. The sleeping thread exits at its next check without rotating.
            threadName = "StopThread";
        }
    }

    /**
     * タッチを処理します。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The press state is tracked here while returning false, so children still receive the
        // events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.setPressed(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) { //MOVE中
            if (this.isPressed()) {
                Rect rectInGlobal = new Rect();
                this.getGlobalVisibleRect(rectInGlobal); //ボタンのサイズを取得

                float rawX = ev.getRawX();
                float rawY = ev.getRawY();

                // Leaving the view's on-screen rectangle during a move cancels the press, so
                // lifting outside does not click.
                if (rectInGlobal.left > rawX || rawX > rectInGlobal.right || rectInGlobal.top > rawY || rawY > rectInGlobal.bottom) { //移動後のカーソルpressedを外す
                    this.setPressed(false);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) { //ボタンを離した時
            // Forwards the tap to the last child, the banner drawn on top.
            if (this.isPressed() && getChildCount() >= 1) {
                getChildAt(getChildCount() - 1).performClick();
            }
            this.setPressed(false); //独自にカーソルのタッチ状態をtrueにしているため戻す
        } else {
            // CANCEL and any other action clear the press.
            this.setPressed(false);
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumedByMe = true;
        // Center or Enter clicks the top banner and consumes the key. Other keys fall through to
        // the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && getChildCount() >= 1) {
            getChildAt(getChildCount() - 1).performClick();
        } else {
            eventConsumedByMe = super.onKeyDown(keyCode, event);
        }

        return eventConsumedByMe;
    }

    private class RotateThread implements Runnable {

        @Override
        public void run() {
            try {
                // Waits refreshSec seconds, e.g. 30 becomes 30000 ms.
                Thread.sleep(config.refreshSec * 1000);

                synchronized (lock) {
                    if (threadName.equals(Thread.currentThread().getName())) {
                        // If the window is not visible, no successor is started, so rotation stops
                        // until showBanners runs again.
                        if (InlineView.this.getWindowVisibility() == VISIBLE) {
                            removeHiddenAndFade();
                            // Renames ownership to the successor before starting it, so only the
                            // newest thread stays active.
                            threadName = "WaitThreadR" + Integer.toString(new Random().nextInt());
                            Thread thread = new Thread(new RotateThread(), threadName);
                            thread.start();
                        }
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
