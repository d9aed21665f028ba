/*
 * Compresses one image file and uploads it as a Parse file from the job queue, reporting over the
 * default EventBus. onRun reads the compressed copy into memory, saves it, and posts a COMPLETED
 * UploadOutcome with the saved file, the source path and the caller's position, so a subscriber
 * can match it to its item. Exceptions in onRun are caught and posted as FAILED, and so is a
 * cancel.
 */
package app.jobs;

import android.content.Context;
import android.graphics.Bitmap;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.parse.ParseFile;

import app.model.UploadOutcome;
import id.zelory.compressor.Compressor;
import org.apache.commons.io.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ImageUploadJob extends Job {
    public static final String TAG = "e.h.a.f.d";
    private final String filePath;
    private final Context context;
    private final Compressor compressor;
    private final int position;


    public ImageUploadJob(Context context, String filePath, int position) {
        // singleInstanceBy(TAG) lets the queue hold one waiting upload at a time; one added while
        // another is still unstarted is cancelled, which reaches onCancel.
        super(new Params(2).singleInstanceBy(TAG).addTags(TAG));
        this.context = context;
        this.filePath = filePath;
        this.position = position;
        Compressor compressor = new Compressor(this.context);
        compressor.setMaxWidth(1280);
        compressor.setMaxHeight(1280);
        compressor.setQuality(75);
        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
        this.compressor = compressor;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new UploadOutcome(UploadOutcome.UploadStatus.FAILED, throwable != null ? throwable.getMessage() : null));
    }

    @Override
    public void onRun() throws Throwable {
        try {
            File inputFile = new File(filePath);
            byte[] imageData = FileUtils.readFileToByteArray(compressor.compressToFile(inputFile));
            ParseFile photoFile = new ParseFile(imageData);
            photoFile.save();
            EventBus.getDefault().post(new UploadOutcome(UploadOutcome.UploadStatus.COMPLETED, photoFile, filePath, position));
        } catch (Exception e) {
            // Catching here means the job ends normally from the queue's side, so a failed upload
            // is reported once as FAILED instead of reaching shouldReRunOnThrowable.
            e.printStackTrace();
            EventBus.getDefault().post(new UploadOutcome(UploadOutcome.UploadStatus.FAILED, e.getMessage()));
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
