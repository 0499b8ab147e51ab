/*
 * Fetches the recommended content list from the server on a background thread, caches it, and
 * rebuilds the recommendation top item from that cache. start launches a worker that runs
 * getContentsFromServer. The worker pages through one list request, stores each page with
 * cacheContentToDB and records progress in preferences. Afterwards it saves the server header time
 * as the next last update and calls updateRecommendation. The three static update methods each
 * pick up to RECOMMENDATION_MAX_PUBLISHED_ITEMS cached contents for the user's sex, mark them
 * published, replace the stored type 101 top item and send a local RECOMMENDATION_REFRESH
 * broadcast. The worker polls mIsStop between steps, so stop can end it early.
 */
package sharp.jp.android.makersiteappli.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import sharp.jp.android.makersiteappli.dao.ContentCacheDao;
import sharp.jp.android.makersiteappli.dao.ImageItemDao;
import sharp.jp.android.makersiteappli.dao.ItemDao;
import sharp.jp.android.makersiteappli.dao.TopItemDao;
import sharp.jp.android.makersiteappli.exception.NetworkConnectException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

/**
 * コンテンツ情報取得サービスクラス
 */
public class ContentRetrieval {
    /** ログ出力用TAG */
    private static final String LOG_TAG = "ContentRetrieval";
    /** スレッド終了状態 false:稼働中 true:停止中 */
    private volatile boolean mIsStop = true;
    /** ContentRetrievals Context */
    private Context mContext;
    /** ContentRetrievals Parent Thread */
    private Thread mThread;
    /** ContentRetrievals is running */
    private static volatile boolean mIsRunning = false;
    /** ContentRetrievalsパブリッシュ間隔 */
    public static final long PUBLISH_INTERVAL = 1000 * 60 * 60 * 24;
    /** おすすめのパブリッシュ数 */
    public static final int RECOMMENDATION_MAX_PUBLISHED_ITEMS = 4; 

    /**
     * コンストラクタ
     * @param context
     */
    public ContentRetrieval(Context context) {
        mContext = context;
    }

    /**
     * コンテンツ情報取得サービスクラス開始
     */
    public void start(){
        CommonUtils.logDebug(LOG_TAG, "[start]");
        // A worker from an earlier start is stopped and waited for first, so this instance runs at
        // most one fetch thread.
        if(mThread != null){
            stop();
        }
        final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
        // No worker starts without a saved login whose id is non-empty, so the request built later
        // can read the sex from loginInfo.
        if(loginInfo==null || loginInfo.getId().equals("")){
            CommonUtils.logDebug(LOG_TAG, "[start] was cancelled because not login!");
            return;
        }
        // Both flags are set before the thread starts, so a caller of isRunning sees true at once
        // and the loop's stop check does not end the run immediately.
        mIsStop = false;
        mIsRunning = true;
        mThread = new Thread(new Runnable(){
            @Override
            public void run(){
                getContentsFromServer(loginInfo);
                // Cleared when the fetch returns, whether it finished, gave up or saw mIsStop.
                mIsRunning = false;
            }
        });
        mThread.start();
    }

    /**
     * コンテンツ情報取得サービスクラス停止
     */
    synchronized public void stop(){
        CommonUtils.logDebug(LOG_TAG, "[stop]");
        // mIsStop is raised before the interrupt so the worker's loop and later checks return
        // early; the interrupt itself only cuts short a sleep, which the worker catches and
        // ignores.
        mIsStop = true;
        if(mThread != null && mThread.isAlive()){
            CommonUtils.logDebug(LOG_TAG, "[stop::interrupt]");
            mThread.interrupt();
            // The caller spins here until the worker has exited, so stop does not return while the
            // worker can still write to the cache or preferences.
            while (mThread.isAlive()){
                // waiting...
            }
        }
        mThread = null;
        mIsRunning = false;
    }

    /**
     * Reads the static flag, so it reports a fetch started by any instance; it turns false when a
     * worker returns or stop is called.
     */
    public boolean isRunning(){
        return mIsRunning;
    }

    /**
     * コンテンツ情報取得処理
     */
    private void getContentsFromServer(final LoginInfo loginInfo) {
        CommonUtils.logDebug(LOG_TAG, "START");
        // One request object is reused for every page; only the start position and length change
        // inside the loop.
        ContentListRequest request = new ContentListRequest();
        request.setGenreId("1002");    // おすすめ
        request.setCategoryId("");           // カテゴリID：（空文字）
        request.setContainPr("1");       // PR含有：1（含まない）
        request.setListType("");             // リスト展開タイプ：（空文字）
        request.setSesstionId(PreferenceUtils.getSessionId(mContext));
        // The last update saved after an earlier fetch is sent with the request; it is replaced
        // only after the loop, when a non-empty page supplied a header date.
        request.setLastUpdate(PreferenceUtils.getLastUpdateContentRetrieval(mContext));
        request.setSex(loginInfo.getSex());
        request.setLoginFlag("1");

        // trial counts consecutive retryable failures and resets after each stored page;
        // startPosition counts items received so far; length caps both the page size and the
        // total.
        boolean isExec = true;
        int trial = 0;
        int startPosition = 0;
        final int length = RECOMMENDATION_MAX_PUBLISHED_ITEMS;
        boolean vNeedUpdateRecommendation = false;
        Date headerDate = null;

        CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer]  lastupdate:" + request.getLastUpdate());
        // おすすめコンテンツ情報数のみ取得する
        while(isExec && trial < 3 && (startPosition < length) && !mIsStop){
            try{
                CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer]  request start:" + startPosition + " length:" + length + " freeMemory:" + Runtime.getRuntime().freeMemory());
                request.setStartPosition(startPosition);
                request.setLength(length);
                // Collection is requested before and after the download and parse, and free memory
                // is logged at each point.
                System.gc();
                System.gc();
                Runtime.getRuntime().gc();
                CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer]   after gc freeMemory:" + Runtime.getRuntime().freeMemory());
                final ListScreenContent contents = ServerConnectionUtils.getListContent(mContext, request);
                CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer]   after parse freeMemory:" + Runtime.getRuntime().freeMemory());
                System.gc();
                System.gc();
                Runtime.getRuntime().gc();
                CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer]   after gc freeMemory:" + Runtime.getRuntime().freeMemory());
                // A null response or a stop leaves the loop at once.
                if (contents == null || mIsStop) {
                    break;
                } else if (contents.getContentList() == null) {
                    // 一覧が無い場合は少し待って同じ位置から再取得する
                    try{Thread.sleep(30);}
                    catch(InterruptedException e){/* NOP */}
                    // trial is not raised here, so this case does not count toward the
                    // three-failure limit and the same start position is requested again.
                    continue;
                } else if (contents.getContentList().size() > 0) {
                    // The position advances by the number received; the header date of the latest
                    // non-empty page becomes the new last update.
                    startPosition += contents.getContentList().size();
                    headerDate = contents.getHeaderDate();
                    CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer]  response length:" + contents.getContentList().size() + " totalPage:" + startPosition);
                    // cacheContentToDB clears the whole cache before inserting, so after several
                    // pages only the last page remains cached.
                    cacheContentToDB(contents.getContentList(), request);
                    PreferenceUtils.saveCurrentTotalPageContentRetrieval(mContext, startPosition);
                } else {
                    // An empty list ends the loop without a header date, and
                    // vNeedUpdateRecommendation keeps whatever earlier pages set.
                    break;
                }
                if(mIsStop){
                    CommonUtils.logDebug(LOG_TAG, "RETURN because mIsStop(1)");
                    return;
                }
                // A short page means no more items: with length 4, a page of 3 leaves
                // startPosition at 3 and ends the loop with a refresh pending.
                if (contents.getContentList().size() < length) {
                    vNeedUpdateRecommendation = true;
                    break;
                }
                try{Thread.sleep(30);}
                catch(InterruptedException e){/* NOP */}

                // Reached only after a full page, so the refresh is marked and the failure count
                // starts again for the next request.
                vNeedUpdateRecommendation = true;
                isExec = true;
                trial=0;
            } catch (OutOfMemoryError e){
                CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer::OutOfMemoryError]");
                isExec = true;
                trial++;
                System.gc();
                System.gc();
                Runtime.getRuntime().gc();
            } catch (NetworkConnectException ce) {
                isExec=true;
                trial++;
            } catch (UnexpectedException ue) {
                // Unexpected, session timeout and response errors end the loop without retry;
                // pages stored before them still lead to the saved date and refresh below.
                isExec=false;
            } catch (SessionTimeoutException se){
                isExec=false;
                CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer::SessionTimeoutException]  lastupdate:"+ request.getLastUpdate() + " trial:" + trial + " e:" + se);
            } catch (ResponeException re) {
                isExec=false;
            } catch (Exception e){
                isExec=true;
                trial++;
            }
        }

        // After a stop neither the last update nor the recommendation is changed, so the next
        // start sends the previous last update again.
        if(mIsStop){
            CommonUtils.logDebug(LOG_TAG, "RETURN because mIsStop(2)");
            return;
        }
        if(headerDate!=null){
            // The header time is written as a 14-digit GMT string, so a time of 09:05:03 GMT gives
            // a string ending in 090503.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            final String lastUpdate = sdf.format(headerDate);
            PreferenceUtils.saveLastUpdateContentRetrieval(mContext, lastUpdate);
            PreferenceUtils.saveCurrentTotalPageContentRetrieval(mContext, 0);
            CommonUtils.logDebug(LOG_TAG, "[getContentsFromServer::update status]  lastupdate:"+ lastUpdate);
        }

        // Runs only if at least one page was stored; it rebuilds from the cache in the database,
        // not from the pages held in memory.
        if (vNeedUpdateRecommendation) {
            updateRecommendation(mContext);
        }

        CommonUtils.logDebug(LOG_TAG, "RETURN");
        return;
    }

    /**
     * コンテンツをDBにキャッシュ保存する
     * @param list DBに保存するコンテンツ一覧
     * @param request コンテンツリストのリクエスト
     */
    private void cacheContentToDB(ArrayList<Content> list, ContentListRequest request) {
        CommonUtils.logDebug(LOG_TAG, "[cacheContentToDB::start] lastupdate:"+ request.getLastUpdate());
        // Each call replaces the cache contents with this list alone, stored together with the
        // request it came from.
        ContentCacheDao contentCacheDao = new ContentCacheDao(mContext);
        contentCacheDao.deleteAll();
        contentCacheDao.insert(list, request);
        CommonUtils.logDebug(LOG_TAG, "[cacheContentToDB::finish] lastupdate:"+ request.getLastUpdate());
    }

    /**
     * タイミング設定によるおすすめリコメンドを更新する
     * @param context
     */
    public static void updateRecommendationByTimingLogic(Context context) {

        // Keeps the contents still published within PUBLISH_INTERVAL, one day in milliseconds, and
        // fills the remaining slots with timing-chosen ones up to
        // RECOMMENDATION_MAX_PUBLISHED_ITEMS.
        final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
        Integer publishSex = Integer.valueOf("0"); // 規定値を不特定
        if (loginInfo!=null) {
            // The 0 prefix lets an empty sex parse as 0; a sex of 2 gives 02, which parses as 2.
            publishSex = Integer.valueOf("0" + loginInfo.getSex());
        }
        ContentCacheDao mContentCacheDao = new ContentCacheDao(context);
        ArrayList<Content> contents = mContentCacheDao.getNonObsoletePublishedContents(publishSex, PUBLISH_INTERVAL);
        CommonUtils.logDebug(LOG_TAG, "[non obsolete data] size:" + contents.size());
        // With four or more still current, nothing is changed and no broadcast is sent.
        if (contents.size() >= RECOMMENDATION_MAX_PUBLISHED_ITEMS) {
            return; 
        }
        // Example: one current content leaves three slots to be filled by timing.
        int countItemsByTiming = RECOMMENDATION_MAX_PUBLISHED_ITEMS - contents.size();
        ArrayList<Content> costomContents = mContentCacheDao.getNextPublishedContentsByTiming(publishSex, countItemsByTiming);
        CommonUtils.logDebug(LOG_TAG, "[next publish data] size:" + countItemsByTiming);
        // Only the newly chosen contents are marked published here; the current ones are left as
        // they are.
        mContentCacheDao.updateForPublish(costomContents);

        ArrayList items = new ArrayList<>();
        for (Content content : contents) {
            // Each content gets type 101, the same type as the top item that holds it.
            content.setType(101);
            items.add(content);
        }
        for (Content content : costomContents) {
            content.setType(101);
            items.add(content);
        }
        if (items.size() == 0) {
            return; // 公開対象のコンテンツがない
        }

        TopItem topitem = new TopItem<>();
        topitem.setType(101);
        // The id joins the type with the current time in milliseconds, so each rebuild gets a new
        // id.
        topitem.setId("101-" + System.currentTimeMillis());
        topitem.setItems(items);

        TopItemDao topItemDao = new TopItemDao(context);
        ItemDao itemDao = new ItemDao(context);
        ImageItemDao imageItemDao = new ImageItemDao(context);
        // The old type 101 images, items and top items are deleted before the new top item is
        // inserted.
        imageItemDao.deleteAllData(101);
        itemDao.deleteAllData(101);
        topItemDao.deleteAllData(101);
        topItemDao.insert(topitem);
        CommonUtils.logDebug(LOG_TAG, "[recreate top item] size:" + items.size());
        // A local broadcast tells listeners in this app to reload the recommendation.
        Intent intent = new Intent("RECOMMENDATION_REFRESH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * ランダム取得によりおすすめリコメンドを更新する
     * @param context アプリケーションコンテキスト
     * @param needBroadcast true:更新後にリフレッシュをブロードキャストする
     * @param forceUpdate true:公開中のコンテンツが公開数に達していても更新する
     * @return 公開数分のコンテンツで更新できた場合、または更新不要の場合true
     */
    public static boolean updateRecommendationByRandomLogic(Context context, boolean needBroadcast, boolean forceUpdate) {

        CommonUtils.logDebug(LOG_TAG, "updateRecommendationByRandomLogic] needBroadcast:" + needBroadcast + " forceRefresh:" + forceUpdate);
        final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
        Integer publishSex = Integer.valueOf("0"); // 規定値を不特定
        if (loginInfo!=null) {
            publishSex = Integer.valueOf("0" + loginInfo.getSex());
        }
        ContentCacheDao mContentCacheDao = new ContentCacheDao(context);
        // Unlike the timing logic, a null list is tolerated here and treated like fewer than four
        // current contents.
        ArrayList<Content> contents = mContentCacheDao.getNonObsoletePublishedContents(publishSex, PUBLISH_INTERVAL);
        if(contents!=null){
            CommonUtils.logDebug(LOG_TAG, "[non obsolete data] size:" + contents.size());
            // With four current contents and forceUpdate false, the method returns true without
            // changing anything.
            if(contents.size() >= RECOMMENDATION_MAX_PUBLISHED_ITEMS && !forceUpdate){
                return true;
            }
        }

        // All four slots are filled by random choice; the current contents are not kept.
        int countItemsByTiming = RECOMMENDATION_MAX_PUBLISHED_ITEMS;
        ArrayList<Content> costomContents = mContentCacheDao.getNextPublishedContentsByRandom(publishSex, countItemsByTiming);
        CommonUtils.logDebug(LOG_TAG, "[next publish data] size:" + costomContents.size());
        ArrayList items = new ArrayList<>();

        for (Content content : costomContents) {
            content.setType(101);
            items.add(content);
        }
        if (items.size() == 0) {
            // With no candidate, false is returned before any content is marked or any row
            // deleted, so the shown recommendation stays as it was.
            return false; // 公開対象のコンテンツがない
        }

        mContentCacheDao.updateForPublish(costomContents);
        TopItem topitem = new TopItem<>();
        topitem.setType(101);
        topitem.setId("101-" + System.currentTimeMillis());
        topitem.setItems(items);

        TopItemDao topItemDao = new TopItemDao(context);
        ItemDao itemDao = new ItemDao(context);
        ImageItemDao imageItemDao = new ImageItemDao(context);
        imageItemDao.deleteAllData(101);
        itemDao.deleteAllData(101);
        topItemDao.deleteAllData(101);
        topItemDao.insert(topitem);
        CommonUtils.logDebug(LOG_TAG, "[recreate top item] size:" + items.size());
        if(needBroadcast) {
            Intent intent = new Intent("RECOMMENDATION_REFRESH");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        // True only when a full set of four was published; three random contents still rebuild the
        // top item but return false.
        return items.size() == RECOMMENDATION_MAX_PUBLISHED_ITEMS;

    }
    
    /**
     * キャッシュ済みコンテンツからおすすめリコメンドを更新する
     */
    public static boolean updateRecommendation(Context context) {

        CommonUtils.logDebug(LOG_TAG, "[updateRecommendation] is called");
        final LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
        Integer publishSex = Integer.valueOf("0"); // 規定値を不特定
        if (loginInfo!=null) {
            publishSex = Integer.valueOf("0" + loginInfo.getSex());
        }
        ContentCacheDao mContentCacheDao = new ContentCacheDao(context);
        // Takes up to four cached contents for the sex without checking publish intervals, so any
        // non-empty result replaces the current recommendation.
        ArrayList<Content> contents = mContentCacheDao.getContents(publishSex, RECOMMENDATION_MAX_PUBLISHED_ITEMS);
        CommonUtils.logDebug(LOG_TAG, "[next publish data] size:" + contents.size());
        ArrayList items = new ArrayList<>();
        for (Content content : contents) {
            content.setType(101);
            items.add(content);
        }
        if (items.size() == 0) {
            return false; // 公開対象のコンテンツがない
        }

        mContentCacheDao.updateForPublish(contents);
        TopItem topitem = new TopItem<>();
        topitem.setType(101);
        topitem.setId("101-" + System.currentTimeMillis());
        topitem.setItems(items);

        TopItemDao topItemDao = new TopItemDao(context);
        ItemDao itemDao = new ItemDao(context);
        ImageItemDao imageItemDao = new ImageItemDao(context);
        imageItemDao.deleteAllData(101);
        itemDao.deleteAllData(101);
        topItemDao.deleteAllData(101);
        topItemDao.insert(topitem);
        CommonUtils.logDebug(LOG_TAG, "[recreate top item] size:" + items.size());
        Intent intent = new Intent("RECOMMENDATION_REFRESH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Always true at this point, since an empty list has already returned false.
        return items.size() > 0;
    }
}
