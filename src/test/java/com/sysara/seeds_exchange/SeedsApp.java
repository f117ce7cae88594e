package com.sysara.seeds_exchange;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysara.ApplicationController;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.stubserver.StubServer;
import com.sysara.tools.AppHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The device side of the seed-exchange tests: the signed-in account, MainActivity and what is on its screen. */
final class SeedsApp {
    /** MainActivity's drawer position of "Seed exchange" (stable: before the first language- or licence-dependent row). */
    static final int DRAWER_SEED_EXCHANGE = 6;

    private static String email;
    private static long userId;
    private static final List<Context> contexts = new ArrayList<>();

    private SeedsApp() {}

    /**
     * What each test needs before app code runs: the manifest's providers, the stand-in server, and the
     * application's static Preferences manager made again for this test's application (it would keep the
     * previous test's preferences, which a new process never has).
     */
    static void start() throws Exception {
        AppHost.createProviders();
        StubServer.start();
        Field prefs = ApplicationController.class.getDeclaredField("preferencesManager");
        prefs.setAccessible(true);
        prefs.set(null, null);
        email = null;
        contexts.clear();
    }

    static Preferences prefs() {
        return ApplicationController.getInstance().getTommapoPreferencesManager();
    }

    /**
     * Signs {@code mail} in on the device with SysaraAccountManager.update, as LoginActivity does, replacing
     * any other user. Robolectric gives each context its own AccountManager, so the account is written into the
     * application's and into each activity's before the activity is created, as the one account store of a
     * device would show it.
     */
    static void signIn(String mail, long id) {
        Application app = RuntimeEnvironment.getApplication();
        if (contexts.isEmpty()) {
            contexts.add(app);
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityPreCreated(Activity a, Bundle b) { contexts.add(a); if (email != null) write(a); }
                @Override public void onActivityCreated(Activity a, Bundle b) {}
                @Override public void onActivityStarted(Activity a) {}
                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivityPaused(Activity a) {}
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                @Override public void onActivityDestroyed(Activity a) { contexts.remove(a); }
            });
        }
        email = mail;
        userId = id;
        for (Context c : contexts) write(c);
    }

    private static void write(Context c) {
        // what the platform's sync manager keeps: the settings the app turns on when it first finds the account
        // (Robolectric's ContentResolver cannot take the periodic SyncRequest the app then asks for)
        Account account = new Account(email, "si.posadi");
        ContentResolver.setIsSyncable(account, "com.sysara", 1);
        ContentResolver.setSyncAutomatically(account, "com.sysara", true);
        new SysaraAccountManager(c, AccountManager.get(c)).update(email, SeedServer.PASSWORD, userId);
        shadowOf(Looper.getMainLooper()).idle(); // a replaced account is removed, and the new one added, in a callback
    }

    /** The MainActivity that main() started last. */
    static ActivityController<MainActivity> controller;

    static MainActivity main(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Starts MainActivity, lets its start-up registration check answer when the user is registered, and
     * taps the drawer's "Seed exchange".
     */
    static MainActivity openSeedExchange(boolean registered) throws Exception {
        MainActivity act = main(null);
        if (registered) until(() -> prefs().getRegisterSEstate());
        ListView drawer = act.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, DRAWER_SEED_EXCHANGE, DRAWER_SEED_EXCHANGE);
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    static void until(Callable<Boolean> done) throws Exception {
        AppHost.runMainUntil(done);
    }

    /** The shown fragment of that class, looked up in the activity and the child managers, or null. */
    static <T extends Fragment> T shown(FragmentActivity act, Class<T> cls) {
        return find(act.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        List<Fragment> all = fm.getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment f = all.get(i);
            if (f.getClass() == cls && f.isResumed() && f.getView() != null) return cls.cast(f);
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager(), cls);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** Waits until a fragment of that class is on screen and returns it. */
    static <T extends Fragment> T await(final FragmentActivity act, final Class<T> cls) throws Exception {
        until(() -> shown(act, cls) != null);
        return shown(act, cls);
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** The TextView under root showing exactly this text, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the list row (a RecyclerView item) that shows this text. */
    static void tapRow(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no row shows " + text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title_name texts of a seed list, in the order shown. */
    static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title_name)).getText().toString());
        }
        return names;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The title of the latest dialog if it is an AppCompat alert dialog, else null. */
    static String dialogTitle() {
        Dialog d = dialog();
        TextView title = d == null ? null : (TextView) d.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest AppCompat alert dialog. */
    static void dialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view with this id in the topmost window that has one (a PopupWindow's content, say). */
    @SuppressWarnings("unchecked")
    static View inWindows(int id) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no window shows that view");
    }

    /** Runs the main looper for a while, for checks that nothing (more) happens. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
