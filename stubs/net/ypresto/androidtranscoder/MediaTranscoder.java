// Stand-in for android-transcoder's net.ypresto.androidtranscoder.MediaTranscoder (the library is
// not served by any registry, and Robolectric has no media codecs): a plain stand-in that copies
// the input file through to the output path unchanged, on a background thread, and reports
// progress and completion (or failure) on the listener from that thread.
package net.ypresto.androidtranscoder;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class MediaTranscoder {

    private static volatile MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MediaTranscoder");
            thread.setDaemon(true);
            return thread;
        }
    });

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the content behind inFileDescriptor (from its current offset) to outPath.
     *
     * @return a Future that completes when the copy ends; get() throws ExecutionException when the
     * copy failed.
     */
    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       final MediaFormatStrategy outFormatStrategy, final Listener listener) {
        // outFormatStrategy is never read in this stub, while the library uses it to choose the
        // output formats.
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // This stub never calls onTranscodeCanceled, while the library calls it when the
                // returned Future is cancelled.
                try {
                    copy(inFileDescriptor, outPath, listener);
                } catch (Exception e) {
                    listener.onTranscodeFailed(e);
                    throw e;
                }
                listener.onTranscodeCompleted();
                return null;
            }
        });
    }

    private static void copy(FileDescriptor in, String outPath, Listener listener) throws IOException {
        // The descriptor belongs to the caller, so its stream is not closed here.
        InputStream input = new FileInputStream(in);
        long total = input.available();
        long done = 0;
        try (OutputStream output = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            listener.onTranscodeProgress(0.0);
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    listener.onTranscodeProgress(Math.min(1.0, done / (double) total));
                }
            }
        }
        listener.onTranscodeProgress(1.0);
    }

    /** Transcode events. */
    public interface Listener {

        /** @param progress from 0 to 1. */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
