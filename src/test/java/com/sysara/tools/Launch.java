package com.sysara.tools;

import com.sysara.stubserver.StubServer;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the stand-in server (stubs/server) and the app's launcher activity under Robolectric (not as a test)
 * and prints what is on screen. exec:java runs it inside Maven's JVM, whose name resolution is already set up,
 * so it first starts itself again in a JVM of its own with the settings the tests get from surefire.
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("launch.child") == null) {
            System.exit(startChild(args));
        }
        if (args.length > 0) System.setProperty("launch.screenshot", args[0]);
        StubServer.start();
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
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" running, which would keep the JVM up forever
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static int startChild(String[] args) throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
            if (classPath.length() > 0) classPath.append(File.pathSeparator);
            classPath.append(new File(url.toURI()).getPath());
        }
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-Dlaunch.child=true");
        cmd.add("-Drobolectric.usePreinstrumentedJars=false");
        cmd.add("-Dmaven.repo.local=" + System.getProperty("maven.repo.local"));
        cmd.add("-Djdk.net.hosts.file=stubs/hosts");
        cmd.add("-Dhttp.proxyHost=127.0.0.1");
        cmd.add("-Dhttp.proxyPort=8089");
        cmd.add("-cp");
        cmd.add(classPath.toString());
        cmd.add(Launch.class.getName());
        for (String arg : args) cmd.add(arg);
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }
}
