/*
 * Android instrumentation test case for the stock Application class, with no test methods.
 */
package com.solrenix.newapp;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
