package com.galletor.traverous.activities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.parse.Parse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraverousApplicationTest {

    @Test
    public void comesUpWithParseAndJobManager() {
        TraverousApplication app = (TraverousApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TraverousApplication.getInstance());
        assertSame(app, Parse.getApplicationContext());
        assertTrue(app.getJobManager().getJobManagerExecutionThread().isAlive());
    }
}
