package com.sysara.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app's launcher activity under Robolectric (not as a test) and prints what is on screen. */
public class Launch {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("launch.screenshot", args[0]);
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : result.getFailures()) {
            Throwable cause = f.getException();
            while (cause.getCause() != null) cause = cause.getCause();
            if (cause instanceof ClassNotFoundException) {
                System.err.println("Not in the build yet (see README.md): " + cause.getMessage());
            } else {
                System.err.println(f.getTrace());
            }
        }
        System.out.println(result.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" running, which exec:java would wait for forever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
