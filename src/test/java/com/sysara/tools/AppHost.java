package com.sysara.tools;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import com.sysara.stubserver.StubServer;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What Android does for the app and Robolectric leaves out: it creates the manifest's content providers at the
 * process start, and its main thread runs while background work (network, AsyncTask) goes on.
 */
public final class AppHost {
    private AppHost() {}

    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /**
     * Ends a test: lets the background work the app started (AsyncTasks, loaders) finish and land on the main looper
     * (10 seconds at most), so that none of it runs into the next test, then stops the stand-in server.
     */
    public static void finish() throws Exception {
        Field loaders = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        loaders.setAccessible(true);
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR, (ThreadPoolExecutor) loaders.get(null)};
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (ThreadPoolExecutor pool : pools) busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
        }
        StubServer.stop();
    }

    /**
     * Android ending the process of an app in the background: the activity is stopped, its saved state goes through
     * a Parcel, and the activity is gone. A new activity created from the returned state is the user coming back.
     */
    public static Bundle stateAfterProcessDeath(ActivityController<?> controller) {
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(controller.get().getClassLoader());
        parcel.recycle();
        controller.destroy();
        return restored;
    }

    /** Runs the main looper until {@code done} holds (checked between idles), or fails after 15 seconds. */
    public static void runMainUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the main looper");
            Thread.sleep(20);
        }
    }
}
