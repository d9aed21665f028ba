/*
 * Checks that the running application is the one returned by getInstance and held by Parse, and
 * that its job manager's execution thread is alive.
 */
package com.galletor.traverous.activities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import com.galletor.traverous.AppTestCase;
import com.parse.Parse;

import org.junit.Test;

/** The application comes up with Parse and the job queue. */
public class TraverousApplicationTest extends AppTestCase {

    @Test
    public void comesUpWithParseAndJobManager() {
        TraverousApplication app = app();
        assertSame(app, TraverousApplication.getInstance());
        assertSame(app, Parse.getApplicationContext());
        assertTrue(app.getJobManager().getJobManagerExecutionThread().isAlive());
    }
}
