package com.sysara.auth;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncRequest;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.UserJson;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A signed-in user for the tests, and two things Android does that Robolectric 4.18 does not: one account store
 * for the whole device (Robolectric keeps one per context, so an activity would not see the account another
 * screen added) and ContentResolver.requestSync(SyncRequest) (an NPE in Robolectric). Use with
 * {@code @Config(shadows = {TestAccounts.SharedAccounts.class, TestAccounts.SyncRequests.class})}.
 */
public final class TestAccounts {
    public static final String API = "http://127.0.0.1:8089/api";

    private TestAccounts() {}

    /** Registers and confirms a user on the stand-in server; returns the user id. */
    public static Long registerConfirmed(String email, String password) {
        UserClient client = new UserClient(API);
        Long userId = client.register(new UserJson(email, password, "", null));
        client.resendConfirmationLink(userId); // the stand-in's confirmation link
        return userId;
    }

    /** A confirmed user with the device account LoginActivity stores. */
    public static Long signIn(Context context, String email, String password) {
        Long userId = registerConfirmed(email, password);
        new SysaraAccountManager(context, AccountManager.get(context)).update(email, password, userId);
        return userId;
    }

    @Implements(className = "android.app.ContextImpl")
    public static class SharedAccounts extends ShadowContextImpl {
        private static Object accounts;
        private static Object owner; // each test has an application of its own (resetters of test shadows don't run)

        @Implementation
        @Override
        protected Object getSystemService(String name) {
            if (!Context.ACCOUNT_SERVICE.equals(name)) return super.getSystemService(name);
            if (accounts == null || owner != RuntimeEnvironment.getApplication()) {
                owner = RuntimeEnvironment.getApplication();
                accounts = super.getSystemService(name);
            }
            return accounts;
        }
    }

    @Implements(ContentResolver.class)
    public static class SyncRequests extends ShadowContentResolver {
        /** Keeps a periodic request as Android's sync manager would; one-off requests are dropped. */
        @Implementation
        protected static void requestSync(SyncRequest request) {
            if (request.isPeriodic()) {
                ContentResolver.addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(),
                        request.getSyncRunTime());
            }
        }
    }
}
