/*
 * Runs DownloadService against a local HttpServer and checks its notifications, toasts, saved file
 * and stopping for three cases: a good download, a download that keeps failing, and a start with
 * no URL. Each server handler blocks on a latch or semaphore, so the test decides when every
 * answer arrives and can assert what the service shows in between. The finally blocks release
 * those waits before stopping the server, so a failed assertion leaves no handler thread blocked.
 */
package com.galletor.traverous.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galletor.traverous.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import app.tracking.AppUtils;

import java.io.File;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class DownloadServiceTest extends AppTestCase {

    @Test
    public void downloadsTheJourneyVideoToTheGallery() throws Exception {
        // Seed 7 gives the same 200,000 bytes on every run; only the length is compared later.
        byte[] video = new byte[200_000];
        new Random(7).nextBytes(video);
        // The video is served only once the starting notification is checked, so it cannot finish first.
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which the URL reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sintra.mp4", exchange -> {
            try {
                // If the latch is never counted down, await gives up after 10 s and the video is
                // served anyway.
                started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // The declared length equals the array size, so the client can tell when the body is
            // complete.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        try {
            // As the share sheet's download starts it.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sintra.mp4";
            ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class,
                    new Intent(app(), DownloadService.class).putExtra("journeyUrl", url)
                            .putExtra("journeyName", "Sintra hike!").putExtra("journeyId", "sintra01")).create().startCommand(0, 1);
            // Id 1000 is the in-progress foreground notification; the finished download is posted
            // separately under id 2000.
            assertEquals(1000, shadowOf(controller.get()).getLastForegroundNotificationId());
            assertEquals("Downloading", shadowOf(shadowOf(controller.get()).getLastForegroundNotification()).getContentText());
            started.countDown();

            NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Completion comes only after the server has answered, so the test polls for
            // notification 2000 rather than checking once.
            await("the download", () -> shadowOf(notifications).getNotification(2000) != null);
            Notification done = shadowOf(notifications).getNotification(2000);
            assertEquals("Download Complete. Video added to gallery!", shadowOf(done).getContentText());
            assertEquals("Video downloaded!", ShadowToast.getTextOfLatestToast());
            // The expected file name is the journey name "Sintra hike!" without its "!", plus
            // .mp4, under the Travelogues folder in Pictures.
            File file = new File(AppUtils.getPicturesDirectory() + "/Travelogues/Sintra hike.mp4");
            assertEquals(video.length, file.length());
            // The path must also reach the media scanner, which is what the notification's "added
            // to gallery" promises.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        } finally {
            // Counting down again does nothing if the count is already zero, and it frees the
            // handler if an assertion failed before the first countDown.
            started.countDown();
            server.stop(0);
        }
    }

    @Test
    public void aFailingDownloadIsRetriedNineTimesThenWaitsForResume() throws Exception {
        // The counter goes up as soon as a request arrives, before its answer is allowed, so it
        // also counts requests that are still waiting.
        AtomicInteger requests = new AtomicInteger();
        // Each answer waits for a permit, so no failure arrives before the step that expects it.
        Semaphore answers = new Semaphore(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gone.mp4", exchange -> {
            requests.incrementAndGet();
            try {
                // On timeout tryAcquire returns false and the 404 is sent anyway, so a missing
                // permit delays an answer by at most 10 s.
                answers.tryAcquire(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // Length -1 sends headers with no body; the service counts each such 404 as a failure
            // in failCount.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            Intent start = new Intent(app(), DownloadService.class).putExtra("journeyName", "Gone")
                    .putExtra("journeyUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.mp4");
            ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
            for (int i = 1; i <= 9; i++) {
                // The loop variable is copied into an effectively final local so the lambda can
                // read it.
                int failures = i;
                answers.release();
                await("failure " + i, () -> controller.get().failCount == failures);
                // Three seconds of main-looper time must be enough for the service to send its
                // next retry, or the next await for failures + 1 would time out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            // The tenth failure (the first try plus nine retries, hence 10 requests) pauses the
            // download instead of retrying again.
            answers.release();
            await("paused", () -> "Paused".equals(shadowOf(shadowOf(controller.get()).getLastForegroundNotification()).getContentText()));
            assertEquals(10, requests.get());
            assertEquals("RESUME", shadowOf(controller.get()).getLastForegroundNotification().actions[0].title);

            // A second start command carrying changeDownloadState resumes the paused download,
            // with startId 2 after the first start's 1.
            controller.withIntent(new Intent(app(), DownloadService.class).putExtra("changeDownloadState", true)).startCommand(0, 2);
            assertEquals("Downloading", shadowOf(shadowOf(controller.get()).getLastForegroundNotification()).getContentText());
            // Resuming sends one more request, making 11; its answer waits on a permit that only
            // the finally block releases.
            await("the retry", () -> requests.get() == 11);
        } finally {
            answers.release();
            server.stop(0);
        }
    }

    /** A start without the video's address says so and stops, so that a later download can start. */
    @Test
    public void aStartWithoutTheVideoAddressStops() {
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class,
                new Intent(app(), DownloadService.class).putExtra("journeyName", "Gone")).create().startCommand(0, 1);
        assertEquals("Error Occured!", ShadowToast.getTextOfLatestToast());
        // Leaving the foreground and stopping are checked separately, because a service can drop
        // its notification and still keep running.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
