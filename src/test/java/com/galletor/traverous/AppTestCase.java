package com.galletor.traverous;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galletor.traverous.activities.TraverousApplication;
import com.parse.ParseException;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: the app under Robolectric against the local Parse Server that
 * stubs/parse-server/start.sh runs, with the library statics (Parse, EventBus) reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected TraverousApplication app() {
        return (TraverousApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void resetLibraryStatics() throws Exception {
        ParseTestReset.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Runs the main looper (and so the callbacks of background work) until the condition holds;
     * fails after 30 s.
     */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh username that no other test run has used. */
    protected static String uniqueName(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** Signs up a new user on the server and leaves it signed in, as the current user. */
    protected static ParseUser signUp(String fullName) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(uniqueName("u"));
        user.setPassword("secret");
        user.put("name", fullName);
        user.signUp();
        return user;
    }
}
