// Stand-in for RxDownload3's zlc.season.rxdownload3.RxDownload (RxDownload3 is not served by any
// registry): downloads a Mission's url to savePath/saveName with OkHttp, on a pool of
// DownloadConfig.getMaxMission() threads, resuming a stopped download with an HTTP Range request
// from its partial file (saveName + ".download", renamed when complete). create() gives the
// mission's statuses as a Flowable: Normal, Waiting, Downloading (with progress), Suspend, Failed,
// Succeed and Deleted.
package zlc.season.rxdownload3;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.functions.Action;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import zlc.season.rxdownload3.core.Deleted;
import zlc.season.rxdownload3.core.DownloadConfig;
import zlc.season.rxdownload3.core.Downloading;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.Normal;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.core.Succeed;
import zlc.season.rxdownload3.core.Suspend;
import zlc.season.rxdownload3.core.Waiting;

public final class RxDownload {

    public static final RxDownload INSTANCE = new RxDownload();

    /** Progress is reported at most this often (the final status always is). */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final Map<Mission, RealMission> missions = new ConcurrentHashMap<>();
    private OkHttpClient client;
    private ExecutorService executor;

    private RxDownload() {
    }

    /**
     * Registers the mission (once) and gives its statuses, starting with the current one.
     *
     * @param autoStart start the mission at once (as does DownloadConfig's autoStart).
     */
    public Flowable<Status> create(Mission mission, boolean autoStart) {
        RealMission real = realMission(mission);
        if (autoStart || DownloadConfig.INSTANCE.getAutoStart()) {
            real.start();
        }
        return real.processor.onBackpressureLatest();
    }

    /** Starts or resumes the mission when subscribed; does nothing while it runs or waits. */
    public Maybe<Object> start(final Mission mission) {
        return Maybe.fromAction(new Action() {
            @Override
            public void run() {
                realMission(mission).start();
            }
        });
    }

    /** Stops the mission when subscribed; it keeps its partial file and reports Suspend. */
    public Maybe<Object> stop(final Mission mission) {
        return Maybe.fromAction(new Action() {
            @Override
            public void run() {
                RealMission real = missions.get(mission);
                if (real != null) {
                    real.stop();
                }
            }
        });
    }

    /**
     * Stops and forgets the mission when subscribed, reporting Deleted and completing its statuses.
     *
     * @param deleteFile also delete the downloaded (or partial) file.
     */
    public Maybe<Object> delete(final Mission mission, final boolean deleteFile) {
        return Maybe.fromAction(new Action() {
            @Override
            public void run() {
                RealMission real = missions.remove(mission);
                if (real != null) {
                    real.stop();
                    if (deleteFile) {
                        real.targetFile().delete();
                        real.partialFile().delete();
                    }
                    real.emit(new Deleted(real.status));
                    real.processor.onComplete();
                }
            }
        });
    }

    private RealMission realMission(Mission mission) {
        RealMission real = missions.get(mission);
        if (real == null) {
            real = new RealMission(mission);
            RealMission old = missions.putIfAbsent(mission, real);
            if (old != null) {
                real = old;
            }
        }
        return real;
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(DownloadConfig.INSTANCE.getMaxMission(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "RxDownload");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /** One mission's state and its download job. */
    private final class RealMission implements Runnable {

        final Mission mission;
        final FlowableProcessor<Status> processor;
        volatile Status status;
        private Future<?> task;
        private Call call;
        private boolean stopRequested;
        private boolean running;

        RealMission(Mission mission) {
            this.mission = mission;
            this.status = new Normal(new Status());
            this.processor = BehaviorProcessor.createDefault(status).toSerialized();
        }

        File targetFile() {
            return new File(mission.getSavePath(), mission.getSaveName());
        }

        File partialFile() {
            return new File(mission.getSavePath(), mission.getSaveName() + ".download");
        }

        void emit(Status status) {
            this.status = status;
            processor.onNext(status);
        }

        synchronized void start() {
            if (status instanceof Waiting || status instanceof Downloading) {
                return;
            }
            stopRequested = false;
            emit(new Waiting(status));
            task = executor().submit(this);
        }

        synchronized void stop() {
            if (!(status instanceof Waiting || status instanceof Downloading)) {
                return;
            }
            stopRequested = true;
            if (call != null) {
                call.cancel();
            }
            // A mission still waiting for a thread never runs; one that runs reports Suspend itself.
            if (!running && task != null && task.cancel(false)) {
                emit(new Suspend(status));
            }
        }

        private synchronized boolean isStopRequested() {
            return stopRequested;
        }

        @Override
        public void run() {
            Status progress = status;
            Response response = null;
            synchronized (this) {
                running = true;
            }
            try {
                File partial = partialFile();
                File dir = partial.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                long done = partial.exists() ? partial.length() : 0L;
                Request.Builder request = new Request.Builder().url(mission.getUrl());
                if (done > 0) {
                    request.header("Range", "bytes=" + done + "-");
                }
                synchronized (this) {
                    if (stopRequested) {
                        emit(new Suspend(status));
                        return;
                    }
                    call = client().newCall(request.build());
                }
                response = call.execute();
                long total;
                boolean append;
                if (response.code() == 206) {
                    append = true;
                    long length = response.body().contentLength();
                    total = length >= 0 ? done + length : 0L;
                } else if (response.code() == 416 && done > 0) {
                    // The partial file already holds every byte.
                    append = true;
                    total = done;
                } else if (response.isSuccessful()) {
                    append = false;
                    done = 0L;
                    total = Math.max(0L, response.body().contentLength());
                } else {
                    throw new IOException("HTTP " + response.code() + " " + response.message()
                            + " for " + mission.getUrl());
                }
                progress = new Downloading(new Status(done, total));
                emit(progress);

                if (response.code() != 416) {
                    ResponseBody body = response.body();
                    byte[] buffer = new byte[16 * 1024];
                    long lastReport = System.currentTimeMillis();
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(partial, append)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            long now = System.currentTimeMillis();
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                progress = new Downloading(new Status(done, Math.max(total, done)));
                                emit(progress);
                            }
                            if (isStopRequested()) {
                                break;
                            }
                        }
                    }
                }
                progress = new Status(done, total > 0 ? total : done);
                if (isStopRequested()) {
                    emit(new Suspend(progress));
                    return;
                }
                File target = targetFile();
                if (target.exists()) {
                    target.delete();
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("Cannot move " + partial + " to " + target);
                }
                emit(new Succeed(progress));
            } catch (Exception e) {
                if (isStopRequested()) {
                    emit(new Suspend(progress));
                } else {
                    emit(new Failed(progress, e));
                }
            } finally {
                if (response != null) {
                    response.close();
                }
                synchronized (this) {
                    call = null;
                    running = false;
                }
            }
        }
    }
}
