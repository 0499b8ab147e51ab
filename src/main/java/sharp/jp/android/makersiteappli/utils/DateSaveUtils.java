/*
 * Keeps a short history of app start times and derives a start count from it. setDateSave must run
 * first in a process. It records the first-start and start-using times once, loads the saved
 * history from preferences into a static list while that list is empty, appends the current time,
 * sorts newest first, trims, and writes the list back as JSON. getStartCountFromStartDateHistories
 * and getMostRecentDateHistory read only that static list, so before setDateSave they see it empty
 * and return 0.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.models.Constants;

public class DateSaveUtils {
    
    
    /**
     * Number of start times kept after sorting.
     */
    private static final int DATA_HISTRIES_SAVE_COUNT = 5;

    /**
     * Not final; copied from Constants.LOG_DEBUG when the class loads and, when true, switches the
     * counting windows from days and months to minutes.
     */
    private static boolean DEBUG = Constants.LOG_DEBUG;
    
    public static final int SHOWABLE_INDUCE_POP_START_COUNT = 4;
    
    private static final String LOG_TAG = "[DateSaveUtils]";
    
    /**
     * The saved JSON has the form {"start_date_histories":[{"date":<millis>}, ...]}.
     */
    private static final String JSON_DATA_HISTRIES_CODE = "date";
    private static final String JSON_DATA_HISTRIES_TOPCODE = "start_date_histories";
    
    
    /**
     * Static state shared by the whole process; it is filled from preferences once and then kept
     * in memory, and no method here clears it.
     */
    private static ArrayList<StartDateHistoryItem> mStartDateHistoryItemList = new ArrayList<DateSaveUtils.StartDateHistoryItem>();

    static class StartDateHistoryItem{
        private long time;
        
        public StartDateHistoryItem(long time) {
            this.time = time;
        }
        
        public long gettime() {
            return time;
        }
        
    }
    
    public static void setDateSave(Context context) {
        long startTime = System.currentTimeMillis();
        if(DEBUG){
            CommonUtils.logInfo(LOG_TAG, "setDateSave:" + startTime);
        }
        // Order matters: the history must be loaded and extended before sorting and trimming, and
        // saving comes last so the stored JSON matches the trimmed, sorted list.
        setPreferenceFirstStartDate(context, startTime);
        generateDateHistories(context, startTime);
        sortDateHistories();
        setPreferenceDateHistories(context);
    }
    
    
    private static void setPreferenceFirstStartDate(Context context, long startTime){
        long firstStartDate = PreferenceUtils.getFirstStartDate(context);
        // 0 is treated as never saved, so the first call stores the time and later calls leave it
        // unchanged; start-using time follows the same rule.
        if(firstStartDate == 0){
            PreferenceUtils.saveFirstStartDate(context, startTime);
        }
        long startUsingTime = PreferenceUtils.getStartUsingTime(context);
        if(startUsingTime == 0){
            PreferenceUtils.storeStartUsingTime(context,startTime);
        }
    }
    
    private static void generateDateHistories(Context context, long startTime){
        // Preferences are read only while the in-memory list is empty; after that the list itself
        // is the source and the current time is simply appended.
        if(mStartDateHistoryItemList.size() == 0){
            String strHistory = PreferenceUtils.getStartDateHistories(context);
            if( strHistory != null ) {
                JSONArray jsonArray = null;
                try {
                    JSONObject jsonObject = new JSONObject(strHistory);
                    jsonArray = jsonObject.getJSONArray(JSON_DATA_HISTRIES_TOPCODE);
                    for( int i=0; i<jsonArray.length(); i++){
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // The time is stored with put(long) but read back as a string and parsed.
                        String strTime = jo.getString(JSON_DATA_HISTRIES_CODE);
                        StartDateHistoryItem item = new StartDateHistoryItem(Long.parseLong(strTime));
                        mStartDateHistoryItemList.add(item);
                    }
                } catch (JSONException e) {
                    // On a JSON error, items parsed before it stay in the list and the new start
                    // time is still added below.
                    e.printStackTrace();
                }
            }
        }
        StartDateHistoryItem item = new StartDateHistoryItem(startTime);
        mStartDateHistoryItemList.add(item);
    }
    
    private static void setPreferenceDateHistories(Context context){
        JSONObject jsonObject = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for(int i=0; i<mStartDateHistoryItemList.size();i++){
                JSONObject jo = new JSONObject();
                jo.put(JSON_DATA_HISTRIES_CODE, mStartDateHistoryItemList.get(i).gettime());
                jsonArray.put(jo);
            }
            jsonObject = new JSONObject();
            jsonObject.put(JSON_DATA_HISTRIES_TOPCODE, jsonArray);
            PreferenceUtils.saveStartDateHistories(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private static void sortDateHistories(){
        Collections.sort(mStartDateHistoryItemList, new Comparator<StartDateHistoryItem>() {
            
            @Override
            public int compare(StartDateHistoryItem src, StartDateHistoryItem target) {
                // Returns the sign of target minus src, so larger (newer) times sort first; e.g.
                // src 100 and target 200 give 1, placing src after target. Reducing the difference
                // to -1, 0 or 1 avoids casting a long difference to int.
                long diff = target.gettime() - src.gettime();
                
                int result;
                if(diff > 0){
                    result = 1;
                } else if(diff == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
                return result;
            }
        });
        // After a single append to a five-entry list, the list holds six entries and the loop
        // removes index 5, the oldest, leaving five.
        if(mStartDateHistoryItemList.size() > DATA_HISTRIES_SAVE_COUNT){
            int index = DATA_HISTRIES_SAVE_COUNT;
            while(mStartDateHistoryItemList.size() > index){
                mStartDateHistoryItemList.remove(index);
                index++;
            }
        }
    }
    
    public static boolean DateSaveDebugFlg() {
        return DEBUG;
    }
    
    public static int getStartCountFromStartDateHistories() {
        // Outside debug, entries must be at least 24 hours apart and newer than one calendar month
        // before the newest start; debug uses one minute and five minutes.
        long REFERENCE_TIME = 0;
        int CALENDAER_FIELD = 0;
        int CALENDAER_FIELD_AMOUNT = 0;
        if(DEBUG){
            REFERENCE_TIME = 1 * 60 * 1000;
            CALENDAER_FIELD = Calendar.MINUTE;
            CALENDAER_FIELD_AMOUNT = -5;
        } else {
            REFERENCE_TIME = 24 * 60 * 60 * 1000;
            CALENDAER_FIELD = Calendar.MONTH;
            CALENDAER_FIELD_AMOUNT = -1;
        }
        
        Calendar monthAgo    = Calendar.getInstance();

        
        int count = 0;
        long stdTime;
        // Sorting, which also trims, is redone only when more than five entries are held;
        // otherwise the list is taken as already sorted by setDateSave.
        if(mStartDateHistoryItemList.size() > 5){
            sortDateHistories();
        }
        if(!mStartDateHistoryItemList.isEmpty()){
            stdTime = mStartDateHistoryItemList.get(0).gettime();
            monthAgo.setTimeInMillis(stdTime);
            monthAgo.add(CALENDAER_FIELD, CALENDAER_FIELD_AMOUNT);
            
            CommonUtils.logDebug(LOG_TAG, "getStartCountFromStartDateHistories stdTime = "
                    + AlarmUtils.getDate(stdTime) 
                    + " monthAgo = " +AlarmUtils.getDate(monthAgo.getTimeInMillis()));

            // The newest start counts as 1 and is the first reference point. Walking from newest
            // to oldest, an entry counts when it is at least REFERENCE_TIME older than the last
            // counted one and still after monthAgo. Example outside debug: T, T-2h, T-30h, T-3d
            // skip T-2h, count T-30h (30h) and count T-3d (42h later), giving 3.
            count = 1;
            long diffTime = 0;
            long startTime = 0;
            for(int index = 0; index < mStartDateHistoryItemList.size(); index++ ){
                try {
                    startTime = mStartDateHistoryItemList.get(index).gettime();
                } catch( IndexOutOfBoundsException ee ) {
                    CommonUtils.logError(LOG_TAG, "getStartCountFromStartDateHistories IndexOutOfBoundsException Occured. index = " + index);
                }
                diffTime = stdTime - startTime;

                // monthAgo stays fixed from the newest start even as stdTime moves to older
                // entries.
                if( (diffTime >= REFERENCE_TIME) && monthAgo.getTimeInMillis() < startTime){
                    count++;
                    stdTime = startTime;
                    
                    CommonUtils.logDebug(LOG_TAG, "getStartCountFromStartDateHistories stdTime = "
                            + AlarmUtils.getDate(stdTime));
                }
            }
        }
        CommonUtils.logDebug(LOG_TAG, "getStartCountFromStartDateHistories return count = " + count);
        return count;
    }
    
    public static long getMostRecentDateHistory() {
        long intime = 0;
        // Returns 0 when empty; the first entry is the newest only after setDateSave or the sort
        // in getStartCountFromStartDateHistories has run.
        if( !mStartDateHistoryItemList.isEmpty() ) {
            // 新しい順にソート済みなので Index:0 の値が最新
            intime = mStartDateHistoryItemList.get(0).gettime();
        }
        return intime;
    }

}
