/*
 * Foreground service that downloads one journey video with RxDownload into a "Travelogues" folder
 * under the pictures directory and mirrors progress in a notification. onCreate sets the library's
 * shared configuration and builds PAUSE and CANCEL actions that restart this service with the
 * extras "changeDownloadState" or "cancelNotif". onStartCommand routes those extras to
 * toggleDownload or to cancellation; otherwise it starts a download from the "journeyUrl" and
 * "journeyName" extras. Status updates arrive on the main thread and go to handleStatus, which
 * retries failures or finishes, and then to updateProgress. notificationBuilder, downloadStatus,
 * progress and failCount are shared by these methods, so showNotification must run before any
 * status arrives.
 */
package com.galletor.traverous.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galletor.traverous.activities.MainActivity;
import com.traverous.R;

import app.tracking.AnalyticsTracker;
import app.tracking.AppUtils;

import java.io.File;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.DownloadConfig;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;
import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Suspend;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Waiting;
import zlc.season.rxdownload3.core.Mission;

public class DownloadService extends Service {

    /**
     * Null until startDownload; stopTask, startTask and removeTask do nothing while it is null.
     */
    private Mission downloadTask;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;

    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action cancelAction;

    /**
     * Last percentage shown in the notification; updateProgress compares new values against it.
     */
    private float progress = 0;
    /**
     * Set once per service instance and never cleared here, so later start requests to the same
     * instance only get a toast.
     */
    private boolean downloadStarted = false;
    private boolean downloadFinished = false;
    /**
     * Starts as a plain Status, so toggleDownload matches none of its branches before the first
     * update arrives.
     */
    private Status downloadStatus = new Status();
    private String journeyUrl, journeyName, downloadDir, journeyId;

    private Uri videoUri;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients must start the service with an intent.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DownloadConfig.Builder config = DownloadConfig.Builder.Companion.create(this);

        config.enableAutoStart(true);

        config.enableNotification(false);

        config.useHeadMethod(true);
        config.setMaxRange(10);
        config.setRangeDownloadSize(4 * 1_000_000L);
        config.setMaxMission(3);

        config.enableDb(false);

        config.enableService(true);
        // The settings go into the library's singleton INSTANCE, not into this service.
        DownloadConfig.INSTANCE.init(config);

        // Raw resource URI used later as the sound of the completion notification.
        videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.quite_impressed);

        // Together with journeyName this fixes the output path, downloadDir/journeyName.mp4, which
        // handleStatus rebuilds on success.
        downloadDir = AppUtils.getPicturesDirectory() + File.separator + "Travelogues";

        // Channels exist only from Android O; re-creating "channel_download" on each onCreate
        // leaves an existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationChannel channel = new NotificationChannel("channel_download", "Downloads", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        Intent changePauseStateIntent = new Intent(this, DownloadService.class);
        changePauseStateIntent.putExtra("changeDownloadState", true);
        changePauseStateIntent.putExtra("cancelNotif", false);

        PendingIntent changePauseStatePendingIntent =
                PendingIntent.getService(this, 0, changePauseStateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        pauseAction = new NotificationCompat.Action.Builder(R.drawable.empty_drawable, "PAUSE", changePauseStatePendingIntent).build();

        Intent cancelDownloadIntent = new Intent(this, DownloadService.class);
        cancelDownloadIntent.putExtra("cancelNotif", true);
        cancelDownloadIntent.putExtra("changeDownloadState", false);

        // Distinct request codes 0 and 1 keep the two service PendingIntents apart; their intents
        // differ only in extras, which matching ignores, so a shared code would let
        // FLAG_UPDATE_CURRENT give both buttons the same extras.
        PendingIntent cancelDownloadPendingIntent =
                PendingIntent.getService(this, 1, cancelDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        cancelAction = new NotificationCompat.Action.Builder(R.drawable.empty_drawable, "CANCEL", cancelDownloadPendingIntent).build();
    }

    @Override
    public void onDestroy() {
        Log.d("test", "service destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Taps on the notification's buttons arrive here; other intents, including a null one, go
        // to the start path.
        if (intent != null && (intent.getBooleanExtra("changeDownloadState", false) || intent.getBooleanExtra("cancelNotif", false))) {
            if (intent.getBooleanExtra("changeDownloadState", false)) {
                // Passing true lets a tap restart a download that has failed, not only one that is
                // suspended.
                toggleDownload(true);
            } else {
                // Cancel stops the task, deletes it together with its partial file, removes
                // notification 1000 and ends the service.
                stopTask();
                removeTask(true);
                stopForeground(true);
                stopSelf();
            }
        } else {
            if (!downloadStarted) {
                if (intent != null) {
                    downloadStarted = true;
                    journeyUrl = intent.getStringExtra("journeyUrl");
                    // The cleaned name serves as the notification title and as the file name.
                    journeyName = AppUtils.stripUnsafeChars(intent.getStringExtra("journeyName"));
                    journeyId = intent.getStringExtra("journeyId");

                    // Runs before startDownload so notificationBuilder exists when the first
                    // status arrives.
                    showNotification(journeyName, "Downloading");

                    // Without a target directory or URL no download can start, so the service ends
                    // with START_NOT_STICKY.
                    if (downloadDir != null && journeyUrl != null) {
                        startDownload(journeyUrl, downloadDir, journeyName);
                    } else {
                        Toast.makeText(this, "Error Occured!", Toast.LENGTH_LONG).show();
                        stopForeground(true);
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                } else {
                    // A null intent comes from a sticky restart; nothing is downloaded until a
                    // real request arrives.
                    return START_STICKY;
                }
            } else {
                Toast.makeText(this, "Please wait until the download is finished!", Toast.LENGTH_LONG).show();
            }

        }

        return START_STICKY;
    }

     /**
      * Creates notificationBuilder at 0% with PAUSE and CANCEL and promotes the service to
      * foreground under id 1000; setOnlyAlertOnce keeps later progress updates from alerting
      * again.
      */
     private void showNotification(String videoName, String status) {
        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationBuilder = new NotificationCompat.Builder(this, "channel_download");
        notificationBuilder.setContentTitle(videoName);
        notificationBuilder.setContentText(status);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);

        notificationBuilder.addAction(pauseAction);
        notificationBuilder.addAction(cancelAction);

        notificationBuilder.setGroup("traverous_notification_download_group");

        notificationBuilder.setProgress(100, 0, false);

        notificationBuilder.setContentIntent(PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        notification = notificationBuilder.build();

        startForeground(1000, notification);
    }


    /**
     * Failed statuses go to the automatic retry path of toggleDownload; Succeed finishes the
     * service; any other status is left to updateProgress.
     */
    @SuppressLint("RestrictedApi")
    private void handleStatus(Status status) {

        if (status instanceof Failed) {

            toggleDownload(false);

            AppUtils.logException(((Failed) status).getThrowable());

        } else if (status instanceof Succeed) {
            stopTask();
            removeTask(false);

            Toast.makeText(this, "Video downloaded!", Toast.LENGTH_LONG).show();

            // Must match the name and directory given to the Mission in startDownload.
            File fileVideo = new File(downloadDir + File.separator + journeyName + ".mp4");

            AppUtils.scanMediaFile(DownloadService.this, fileVideo);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(AppUtils.getFileUri(DownloadService.this, fileVideo), "video/*");

            // From Android N the viewer needs explicit permission grants on the file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, 0);

            notificationBuilder.setContentIntent(pendingIntent);

            notificationBuilder.setSound(videoUri);

            notificationBuilder.setOngoing(false);
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            notificationBuilder.setContentText("Download Complete. Video added to gallery!");
            notificationBuilder.setProgress(0, 0, false);

            notificationBuilder.build();
            // mActions is restricted API, hence the SuppressLint; clearing it removes PAUSE and
            // CANCEL from the finished notification.
            notificationBuilder.mActions.clear();

            notification = notificationBuilder.build();

            // Removing foreground notification 1000 and posting the result as 2000 keeps the
            // completion notice visible after the service stops.
            stopForeground(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(2000, notification);

            AnalyticsTracker.getInstance(getApplicationContext()).logEvent(this, "track_downloaded", null);

            stopSelf();
        }

    }

    /**
     * Consecutive automatic retries since the last visible progress step; toggleDownload gives up
     * once it exceeds 8.
     */
    int failCount = 0;

    /**
     * Computes a percentage, e.g. 3,000,000 of 10,000,000 bytes gives 30; the notification updates
     * only on steps of at least 2 points, so from 30 a value of 31.5 is skipped and 32 is shown.
     * With both sizes 0 the result is NaN, the comparison fails and nothing changes.
     */
    private void updateProgress(Status status) {
        float newProgress = ((float) status.getDownloadSize() / (float) status.getTotalSize()) * 100;

        Log.d("DownloadService", "progress: " + newProgress);

        if (newProgress >= progress + 2) {
            progress = newProgress;
            // Visible progress restores the full retry budget.
            failCount = 0; // reset the fail count

            notificationBuilder.setProgress(100, (int) progress, false);

            notification = notificationBuilder.build();

            // Calling startForeground again with the same id updates the existing notification in
            // place.
            startForeground(1000 /* ID of notification */, notification);
        }
    }


    private void stopTask() {
        if (downloadTask != null) {
            RxDownload.INSTANCE.stop(downloadTask).subscribe();
        }
    }

    private void startDownload(String url, String directory, String filename) {

        Log.d("DownloadService", url);
        downloadTask = new Mission(url, filename + ".mp4", directory);

        // observeOn moves status handling to the main thread, where the notification, toasts and
        // the retry Handler are used.
        RxDownload.INSTANCE.create(downloadTask, false).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((status) -> {

                    Log.d("Test", "status is: " + status);

                    // Stored before handleStatus so toggleDownload sees the newest status.
                    downloadStatus = status;

                    handleStatus(status);

                    updateProgress(status);
                });

        startTask();
    }

    private void startTask() {
        if (downloadTask != null) {
            RxDownload.INSTANCE.start(downloadTask).subscribe();
        }
    }

    /**
     * removeFile decides whether the downloaded file is deleted with the task; the success path
     * passes false to keep the video.
     */
    private void removeTask(boolean removeFile) {

        if (downloadTask != null) {
            RxDownload.INSTANCE.delete(downloadTask, removeFile).subscribe();
        }
    }

    /**
     * dismissNotification is true for button taps and false for automatic calls on failure;
     * together with downloadStatus it selects restart, retry, give up, or pause.
     */
    @SuppressLint("RestrictedApi")
    public void toggleDownload(boolean dismissNotification) {

        // A suspended task, or a failed one tapped by the user, is restarted and shows PAUSE
        // again.
        if (downloadStatus instanceof Suspend || (downloadStatus instanceof Failed && dismissNotification)) {

            // Start (or restart) the task
            startTask();

            // The same Action object is re-added, so changing its title switches the button
            // between PAUSE and RESUME.
            pauseAction.title = "PAUSE";

            // Clearing before re-adding keeps exactly two actions, in PAUSE then CANCEL order.
            notificationBuilder.mActions.clear();
            notificationBuilder.setContentText("Downloading");
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);

            notificationBuilder.addAction(pauseAction);
            notificationBuilder.addAction(cancelAction);

            notification = notificationBuilder.build();

            startForeground(1000 /* ID of notification */, notification);
        } else if (downloadStatus instanceof Failed) {


            // failCount values 0 to 8 pass, so nine retries run, each 3 seconds later; the tenth
            // failure without new progress shows RESUME instead.
            if (failCount <= 8) {

                failCount++;

                // A Handler made with the default constructor uses the current thread's Looper,
                // here the main thread because of observeOn.
                new Handler().postDelayed(() -> {

                    startTask();
                }, 3 * 1000);

                Log.d("test", "failcount: " + failCount);
            } else {

                // After giving up, RESUME leads back through toggleDownload(true), whose first
                // branch restarts a Failed task.
                stopTask();

                AppUtils.logException(new Exception("Download failed at progress: " + progress));

                pauseAction.title = "RESUME";

                notificationBuilder.mActions.clear();
                notificationBuilder.setContentText("Paused");
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

                notificationBuilder.addAction(pauseAction);
                notificationBuilder.addAction(cancelAction);

                notification = notificationBuilder.build();

                startForeground(1000 /* ID of notification */, notification);
            }
        } else if (downloadStatus instanceof Downloading || downloadStatus instanceof Waiting) {

            // If it's downloading or pending, we stop it
            stopTask();

            AppUtils.logException(new Exception("Download failed at progress: " + progress));

            pauseAction.title = "RESUME";

            notificationBuilder.mActions.clear();
            notificationBuilder.setContentText("Paused");
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

            notificationBuilder.addAction(pauseAction);
            notificationBuilder.addAction(cancelAction);

            notification = notificationBuilder.build();

            startForeground(1000 /* ID of notification */, notification);
        }
    }
}
