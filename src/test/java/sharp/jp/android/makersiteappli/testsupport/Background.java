/*
 * Sets up the conditions the app's background work runs under, and runs its jobs the way the job
 * scheduler would. homeNetwork changes the active network's capabilities and sends a sticky
 * battery broadcast. jobParameters builds JobParameters, whose constructor is hidden, by
 * reflection. runJob takes a job the app has scheduled, cancels it and calls onStartJob on a newly
 * created instance of its service.
 */
package sharp.jp.android.makersiteappli.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device around the app's background parts: a phone on its home network with its battery charged,
 * and the job scheduler running the app's pending jobs once their network is there.
 */
public final class Background {
    private Background() {
    }

    /** Robolectric's default network lacks NOT_ROAMING and it sends no battery state: a phone at home has both. */
    public static void homeNetwork() {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Reads the active network's capabilities, adds NOT_ROAMING and sets them back for the
        // same network, so later lookups see the change.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Sticky, so code that registers for the battery state afterwards still gets it; level 80
        // of scale 100 is an 80% charge.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
                .putExtra("scale", 100));
    }

    /** The parameters the job scheduler hands the job service for a job. */
    public static JobParameters jobParameters(int jobId, PersistableBundle extras) {
        // The constructor is hidden, so it is called by reflection, and the parameter types must
        // match the platform's constructor in number and order. Only the job id and extras carry
        // values; the rest are null, zero or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, extras),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    /** Runs the app's pending job (which must be there) in the service it names, as the job scheduler does. */
    public static void runJob(int jobId) throws ClassNotFoundException {
        Context context = ApplicationProvider.getApplicationContext();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull("job " + jobId + " pending", job);
        assertEquals(context.getPackageName(), job.getService().getPackageName());
        // Cancelled before running, so a job the run schedules again under the same id is the only
        // one left pending.
        scheduler.cancel(jobId);
        // The service class is named by the JobInfo, and the service receives the job's own
        // extras.
        Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class))
                .create().get().onStartJob(jobParameters(jobId, job.getExtras()));
    }
}
