/*
 * Uncaught-exception handler that restarts at the splash screen from the given activity, logs the
 * stack trace with device and firmware details, then ends the process.
 */
package com.cyvaro.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cyvaro.SplashActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception Handler.
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String LINE_SEPARATOR = "\n";
    private final Activity myContext;

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // Renders the trace to a string so it can be joined into one log entry.
        exception.printStackTrace(new PrintWriter(stackTrace));

        // Started before the process is killed below.
        Intent intent = new Intent(myContext, SplashActivity.class);
        myContext.startActivity(intent);

        Log.e("TEST", "\n " + "************ CAUSE OF ERROR ************\n\n"
                + stackTrace.toString()
                + "\n"
                + "************ DEVICE INFORMATION ***********\n"
                + "Brand: " + Build.BRAND + "\n"
                + "Device: " + Build.DEVICE + "\n"
                + "Model: " + Build.MODEL + "\n"
                + "Id: " + Build.ID + "\n"
                + "Product: " + Build.PRODUCT + "\n"
                + "\n"
                + "************ FIRMWARE ************\n"
                + "SDK: " + Build.VERSION.SDK + "\n"
                + "Release: " + Build.VERSION.RELEASE + "\n"
                + "Incremental: " + Build.VERSION.INCREMENTAL + "\n");

        // Kills the current process; System.exit(10) follows as a second exit path with status 10.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
