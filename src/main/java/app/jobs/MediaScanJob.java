/*
 * Scans the external media store for images, plus videos when the requested type is video, and
 * sorts each row by its capture time against a start–end window. A row's time is the store's
 * date-taken value unless MediaTimestamps reads a time from the file, in which case the file's
 * value is used. Rows inside the window, and of video type for a video scan, become Waypoint
 * objects; every other row becomes an Image. Both lists go out together, with the requested type,
 * as one ListPayload on the default EventBus.
 */
package app.jobs;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import com.afollestad.materialdialogs.MaterialDialog;
import app.model.ListPayload;
import app.model2.Waypoint;
import app.tracking.AppUtils;
import com.esafirm.imagepicker.model.Image;
import lib.media.MediaTimestamps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MediaScanJob extends Job {
    private static final String TAG = "e.h.a.f.b";
    private final Context context;
    private MaterialDialog progressDialog;
    private final int mediaType;
    private long startTime;
    private long endTime;


    public MediaScanJob(Context _context, int _type, long _start, long _end) {
        super(new Params(1).singleInstanceBy(TAG).addTags(TAG));
        context = _context;
        mediaType = _type;
        startTime = _start;
        endTime = _end;
    }


    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onRun() throws Throwable {
        Uri queryUri = MediaStore.Files.getContentUri("external");
        String vidSelection = null;
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.PARENT,
                MediaStore.MediaColumns.TITLE, MediaStore.Video.Media.DURATION};
        // media_type 1 is an image and 3 a video; a mediaType of 3 queries both
        String photoSelection = "(media_type=1";
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            vidSelection = photoSelection;
            vidSelection = vidSelection.concat(" OR media_type=3)");
        }
        // Resulting selection: mediaType 3 gives "(media_type=1 OR media_type=3)", and any other
        // value gives "(media_type=1)".
        String selection = vidSelection != null ? vidSelection : photoSelection.concat(")");
        // Newest first. The time window is applied in Java below, not in the query, so every image
        // or video row is read and then placed in one list or the other.
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(queryUri, projection, selection, null, sortOrder);
        ArrayList<Image> items = new ArrayList<>();
        ArrayList<Waypoint> geo_items = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                long date_taken = 0;
                // Store value in milliseconds since the epoch; it stays the result when the file
                // yields no timestamp or throws IOException while being read.
                date_taken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                try {
                    File imageFile = new File(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    MediaTimestamps imageTimestamps = new MediaTimestamps(imageFile);
                    // -1 marks a missing timestamp. A local-time value is shifted by the offset in
                    // hours times 3,600,000: with an offset of 2, 7,200,000 ms are subtracted.
                    if (imageTimestamps.getLocalTimestamp() != -1) {
                        date_taken = imageTimestamps.getLocalTimestamp() - (long) ((AppUtils.getTimeZoneOffsetHours()) * 60.0 * 60.0 * 1000.0);

                    } else if (imageTimestamps.getUtcTimestamp() != -1) {
                        date_taken = imageTimestamps.getUtcTimestamp();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both bounds are inclusive. For a video scan only rows whose type equals 3
                // qualify, so an image inside the window still goes to items; for any other scan
                // the type test is skipped.
                if (date_taken >= startTime && date_taken <= endTime && ((mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) || (mediaType == cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))))) {
                    Waypoint localmedia = new Waypoint();
                    localmedia.setLabel(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)));
                    // The Waypoint fields take the columns named in each call: createdTime gets
                    // the row id, rank the media type, caption the parent, and timestamp the
                    // resolved time.
                    localmedia.setCreatedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                    localmedia.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    localmedia.setRank(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                    localmedia.setCaption(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.PARENT)));
                    localmedia.setTimestamp(date_taken);
                    // Duration is null for images, so it is only set when the column holds a
                    // value.
                    if (!cursor.isNull(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))) {
                        localmedia.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    }
                    geo_items.add(localmedia);
                } else {
                    // Rows outside the window, or images during a video scan, become Images built
                    // from id, title and path.
                    items.add(new Image(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)), cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)), cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))));
                }
            }
        } finally {
            cursor.close();
        }
        // Posted even when both lists are empty; the payload repeats mediaType so subscribers can
        // tell scans apart.
        EventBus.getDefault().post(new ListPayload(mediaType, items, geo_items));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
