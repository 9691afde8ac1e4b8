/*
 * Serves as the Android Auto entry point: the car host first gets a HostValidator from
 * createHostValidator, then asks onCreateSession for a session, and that session builds the
 * screens. Debuggable builds accept any host, while other builds accept only the hosts in the car
 * app library's allowlist resource array. Each step writes its message to logcat and, when the
 * application object is a BanovinaApp, also to that app's file log. Session creation errors are
 * logged frame by frame and then rethrown.
 */
package com.mivorio.dev68239.app70213.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

import com.mivorio.dev68239.app70213.BanovinaApp;

/**
 * Servis koji omogućava integraciju sa Android Auto
 */
public final class RadioCarAppService extends CarAppService {

    /**
     * Built from the simple class name, so every logcat entry here carries the tag
     * "RadioCarAppService".
     */
    private final String TAG = RadioCarAppService.class.getSimpleName();

    @Override
    public HostValidator createHostValidator() {
        Log.d(TAG, "Kreiranje HostValidator-a");
        Context context = getApplicationContext();
        // The cast is guarded because the application context need not be a BanovinaApp, and in
        // that case only logcat gets the message.
        BanovinaApp app = context instanceof BanovinaApp ? (BanovinaApp) context : null;
        if (app != null) {
            app.logToFile("Kreiranje HostValidator-a");
        }
        // The FLAG_DEBUGGABLE bit is set only in debuggable builds, so a release build always
        // takes the allowlist path below.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        }
        return new HostValidator.Builder(context)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "RadioCarAppService created - POČETAK INICIJALIZACIJE");
        BanovinaApp app = getApplicationContext() instanceof BanovinaApp ? (BanovinaApp) getApplicationContext() : null;
        if (app != null) {
            app.logToFile("RadioCarAppService created - POČETAK INICIJALIZACIJE");
        }
        // The try body only logs, so the catch branch is reached only if that logging itself
        // throws.
        try {
            Log.d(TAG, "RadioCarAppService inicijalizacija uspješna");
            app = getApplicationContext() instanceof BanovinaApp ? (BanovinaApp) getApplicationContext() : null;
            if (app != null) {
                app.logToFile("RadioCarAppService inicijalizacija uspješna");
            }
        } catch (Exception e) {
            Log.e(TAG, "KRITIČNA GREŠKA u onCreate: " + e.getMessage(), e);
            app = getApplicationContext() instanceof BanovinaApp ? (BanovinaApp) getApplicationContext() : null;
            if (app != null) {
                app.logToFile("KRITIČNA GREŠKA u onCreate: " + e.getMessage());
            }
            // Each stack frame goes on its own "  at ..." line, and nothing is written when app is
            // null.
            for (StackTraceElement element : e.getStackTrace()) {
                if (app != null) {
                    app.logToFile("  at " + element);
                }
            }
        }
    }

    @Override
    public Session onCreateSession() {
        Log.d(TAG, "Creating new RadioCarSession");
        BanovinaApp app = getApplicationContext() instanceof BanovinaApp ? (BanovinaApp) getApplicationContext() : null;
        if (app != null) {
            app.logToFile("Creating new RadioCarSession");
        }
        try {
            // A new session is built on each call, so no state is shared between sessions.
            RadioCarSession session = new RadioCarSession();
            Log.d(TAG, "RadioCarSession uspješno kreirana");
            app = getApplicationContext() instanceof BanovinaApp ? (BanovinaApp) getApplicationContext() : null;
            if (app != null) {
                app.logToFile("RadioCarSession uspješno kreirana");
            }
            return session;
        } catch (Exception e) {
            Log.e(TAG, "KRITIČNA GREŠKA pri kreiranju sesije: " + e.getMessage(), e);
            app = getApplicationContext() instanceof BanovinaApp ? (BanovinaApp) getApplicationContext() : null;
            if (app != null) {
                app.logToFile("KRITIČNA GREŠKA pri kreiranju sesije: " + e.getMessage());
            }
            for (StackTraceElement element : e.getStackTrace()) {
                if (app != null) {
                    app.logToFile("  at " + element);
                }
            }
            // Rethrowing passes the failure to the host instead of returning null. This compiles
            // without a throws clause because the try body throws no checked exceptions.
            throw e;
        }
    }
}
