/*
 * Each test registers itself on the default EventBus and queues an ImageUploadJob. It then waits
 * until the job posts an UploadOutcome, which the subscriber puts on a queue shared with the test
 * thread. One test uploads a real JPEG and checks the completed outcome; the other points at a
 * file that was never written and expects a failure with a message.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galletor.traverous.AppTestCase;

import app.model.UploadOutcome;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** A picked picture is compressed and uploaded as a ParseFile through the application's JobManager. */
public class ImageUploadJobTest extends AppTestCase {

    /**
     * A blocking queue is used because the subscriber runs on the thread that posts the event,
     * while the test thread polls the queue.
     */
    private final LinkedBlockingQueue<UploadOutcome> outcomes = new LinkedBlockingQueue<>();

    @Subscribe
    public void onUpload(UploadOutcome outcome) {
        outcomes.add(outcome);
    }

    /** Adds the job as ScrollingActivity does for a feature image (request code 102). */
    private UploadOutcome upload(String path) throws Exception {
        // Each test calls this once; unlike the other job tests, there is no isRegistered check,
        // so a second call in one test would try to register the same subscriber twice.
        EventBus.getDefault().register(this);
        app().getJobManager().addJobInBackground(new ImageUploadJob(app(), path, 102));
        // await keeps checking until the subscriber has queued an outcome.
        await("the upload", () -> !outcomes.isEmpty());
        return outcomes.poll();
    }

    @Test
    public void uploadsTheShrunkPicture() throws Exception {
        signUp("Ivo Cruz");
        File photo = new File(app().getFilesDir(), "IMG_20190612_084515.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 2000×1500 bitmap saved as a JPEG at quality 90 gives the job a real,
            // decodable file large enough to shrink.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadOutcome outcome = upload(photo.getPath());
        assertEquals(UploadOutcome.UploadStatus.COMPLETED, outcome.status);
        // On completion, progress carries the request code 102 given to the job, not a percentage.
        assertEquals(102, outcome.progress);
        // The tag is the file path, which lets a caller match the outcome to the picture it
        // picked.
        assertEquals(photo.getPath(), outcome.tag);
        assertNotNull(outcome.file.getUrl());
        assertTrue(outcome.file.getData().length > 0);
    }

    @Test
    public void aMissingPictureFails() throws Exception {
        signUp("Jo Leal");
        // This file is never created, so the job has nothing to read.
        UploadOutcome outcome = upload(new File(app().getFilesDir(), "gone.jpg").getPath());
        assertEquals(UploadOutcome.UploadStatus.FAILED, outcome.status);
        assertNotNull(outcome.message);
    }
}
