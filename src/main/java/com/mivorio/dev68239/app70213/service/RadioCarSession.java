/*
 * Supplies the first screen of an Android Auto session: each onCreateScreen call builds a new
 * RadioHomeScreen on this session's CarContext. The call is logged to logcat and, when the
 * application object is a BanovinaApp, to its file log. Failures are logged with each stack frame
 * and then rethrown to the host.
 */
package com.mivorio.dev68239.app70213.service;

import android.content.Intent;
import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.Session;

import com.mivorio.dev68239.app70213.BanovinaApp;

/**
 * Sesija za Android Auto
 */
public final class RadioCarSession extends Session {

    private final String TAG = RadioCarSession.class.getSimpleName();

    @Override
    public Screen onCreateScreen(Intent intent) {
        // getAction may return null, and string concatenation then prints "null" instead of
        // failing.
        Log.d(TAG, "Creating screen with intent: " + intent.getAction());
        // The application is reached through the car context, and app stays null when it is not a
        // BanovinaApp.
        BanovinaApp app = getCarContext().getApplicationContext() instanceof BanovinaApp 
            ? (BanovinaApp) getCarContext().getApplicationContext() : null;
        if (app != null) {
            app.logToFile("Creating screen with intent: " + intent.getAction());
        }
        try {
            CarContext carContext = getCarContext();
            RadioHomeScreen screen = new RadioHomeScreen(carContext);
            Log.d(TAG, "RadioHomeScreen uspješno kreiran");
            app = getCarContext().getApplicationContext() instanceof BanovinaApp 
                ? (BanovinaApp) getCarContext().getApplicationContext() : null;
            if (app != null) {
                app.logToFile("RadioHomeScreen uspješno kreiran");
            }
            return screen;
        } catch (Exception e) {
            Log.e(TAG, "KRITIČNA GREŠKA pri kreiranju ekrana: " + e.getMessage(), e);
            app = getCarContext().getApplicationContext() instanceof BanovinaApp 
                ? (BanovinaApp) getCarContext().getApplicationContext() : null;
            if (app != null) {
                app.logToFile("KRITIČNA GREŠKA pri kreiranju ekrana: " + e.getMessage());
            }
            for (StackTraceElement element : e.getStackTrace()) {
                if (app != null) {
                    app.logToFile("  at " + element);
                }
            }
            // The exception is rethrown after logging, so the host sees the error instead of
            // getting a null screen.
            throw e;
        }
    }
}
