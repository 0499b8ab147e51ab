/*
 * Queues JobScheduler jobs that wait for a non-roaming network and, when one runs, forwards it as
 * a broadcast to the matching widget provider or alarm receiver. setJobSchedulerForNetwork queues
 * a job by id, but skips the three network ids while a network is already connected and skips any
 * id that is already pending. onStartJob dispatches on the job id. For the two widget ids the
 * parameters are kept in a static map and the job stays open until callJobFinished is called with
 * that id, which finishes it through the instance saved in onCreate.
 */
package sharp.jp.android.makersiteappli.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;

import java.util.HashMap;

import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider;
import sharp.jp.android.makersiteappli.receiver.NewContentsAlarmReceiver;
import sharp.jp.android.makersiteappli.receiver.ShAppsUpdateAlarmReceiver;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class GalapagosJobService extends JobService {

    public static final String LOG_TAG = "GalapagosJobService";
    
    /**
     * These ids also choose the branch in onStartJob; the first three are queued only while
     * offline, and the last two are queued at any time.
     */
    public static final int ID_NETWORK_WIDGET1 = 10001;     // Widget update alarm replacement
    public static final int ID_NETWORK_UPDATE = 10002;      // App list update alarm replacement
    public static final int ID_NETWORK_NEW = 10003;         // New Contents check alarm replacement
    public static final int ID_WIDGET_1x1_PROC = 10004;     // 1x1 new contents widget update alarm
    public static final int ID_WIDGET_4x1_PROC = 10005;     // Info widget update alarm

    /**
     * Target component of every job built in setJobSchedulerForNetwork.
     */
    public static final ComponentName GALAPAGOS_JOB_SERVICE_NAME = new ComponentName("sharp.jp.android.makersiteappli",
            "sharp.jp.android.makersiteappli.service.GalapagosJobService");

    /**
     * Parameters of open widget jobs keyed by job id; onStartJob adds an entry and callJobFinished
     * removes it, and a second start of the same id replaces the entry.
     */
    private static HashMap<Integer, JobParameters> mJobParameterMap = new HashMap<Integer, JobParameters>();

    private static GalapagosJobService mService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.logDebug(LOG_TAG, "onCreate called");
        // The current instance is kept, and callJobFinished finishes jobs through it.
        mService = this;
    }


    @Override
    public boolean onStartJob(final JobParameters params) {
        int id = params.getJobId();
        CommonUtils.logDebug(LOG_TAG, "onStartJob:" + id);

        switch (id) {
            case ID_NETWORK_WIDGET1:
                // 1x1 widget replacement
                Intent intentWidget1x1 = new Intent(getApplicationContext(), NewWidgetProvider.class);
                intentWidget1x1.setAction("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_START_MY_ALARM");
                sendBroadcast(intentWidget1x1);

                break;

            case ID_NETWORK_UPDATE:
                // The pending app-list update alarm is cancelled before its receiver is called
                // directly from this job.
                AlarmUtils.cancelShAppsUpdateAlarmIntent(getApplicationContext());
                Intent intentAppListUpdate = new Intent(getApplicationContext(), ShAppsUpdateAlarmReceiver.class);
                intentAppListUpdate.setType("id_app_update");
                sendBroadcast(intentAppListUpdate);

                break;

            case ID_NETWORK_NEW:
                AlarmUtils.cancelCheckNewContentsAlarm(getApplicationContext());
                Intent intentNewContent = new Intent(getApplicationContext(), NewContentsAlarmReceiver.class);
                intentNewContent.setType("id_new_contents");
                sendBroadcast(intentNewContent);

                break;

            case ID_WIDGET_1x1_PROC:
                // 1x1 widget update alarm
                Intent intentWidget1x1Upd = new Intent(getApplicationContext(), NewWidgetProvider.class);
                intentWidget1x1Upd.setAction("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH");
                sendBroadcast(intentWidget1x1Upd);
                // Kept so that callJobFinished(ID_WIDGET_1x1_PROC) can end this job later.
                mJobParameterMap.put(id, params);

                break;

            case ID_WIDGET_4x1_PROC:
                // 4x1 widget update alarm
                Intent intentWidget4x1 = new Intent(getApplicationContext(), InfoWidgetProvider.class);
                intentWidget4x1.setAction("sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider.ACTION_REFRESH");
                // The widget ids come from the bundle given to setJobSchedulerForNetwork and are
                // passed on unchanged.
                int[] appWidgetIds = params.getExtras().getIntArray("appWidgetIds");
                intentWidget4x1.putExtra("appWidgetIds", appWidgetIds);
                sendBroadcast(intentWidget4x1);
                mJobParameterMap.put(id, params);

                break;
            default:
                break;
        }
        // Returning true keeps the widget jobs open after this method returns, to be finished through
        // callJobFinished. Other jobs have no stored params, so they are finished here.
        return id == ID_WIDGET_1x1_PROC || id == ID_WIDGET_4x1_PROC;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The job is finished without reschedule, and returning false also tells the system not to
        // retry; any params stored for it stay in the map.
        jobFinished(params, false);
        return false;
    }

    public static boolean setJobSchedulerForNetwork(final Context context, final int id, final PersistableBundle bundle) {
        // If network connected, do not set Job Scheduler.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Example: ID_NETWORK_NEW with a connected network returns false and queues no job, while
        // the widget ids are queued whatever the network state.
        if (id != ID_WIDGET_1x1_PROC && id != ID_WIDGET_4x1_PROC && cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                CommonUtils.logDebug(LOG_TAG, "setJobSchedulerForNetwork skip:Network is connected:" + id);
                return false;
            }
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // If double entry, ignore second.
        if (jobScheduler.getPendingJob(id) != null) {
            CommonUtils.logDebug(LOG_TAG, "setJobSchedulerForNetwork skip:double entry:" + id);
            return true;
        }

        // The job waits for a non-roaming network, and bundle becomes the extras that onStartJob
        // reads.
        jobScheduler.schedule(new JobInfo.Builder(id, GALAPAGOS_JOB_SERVICE_NAME)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NOT_ROAMING)
                .setExtras(bundle)
                .build());
        CommonUtils.logDebug(LOG_TAG, "setJobSchedulerForNetwork:" + id);
        return true;
    }


    public static void cancelJobScheduler(final Context context, final int id) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only the scheduler entry is cancelled; any params kept in mJobParameterMap for this id
        // are not removed.
        jobScheduler.cancel(id);
        CommonUtils.logDebug(LOG_TAG, "cancelJobScheduler:" + id);
    }

    public static void callJobFinished(int id) {
        // An unknown id, or one already finished, is only logged.
        JobParameters params = mJobParameterMap.get(id);
        if (params != null) {
            CommonUtils.logDebug(LOG_TAG, "callJobFinished() id : " + String.valueOf(id) + " jobFinished");
            // mService is the instance most recently set in onCreate.
            mService.jobFinished(params, false);
            mJobParameterMap.remove(id);
        } else {
            CommonUtils.logDebug(LOG_TAG, "Job parameter not found for " + String.valueOf(id));
        }
    }

}
