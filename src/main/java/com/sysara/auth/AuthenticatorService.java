package com.sysara.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account framework the authenticator of the "si.posadi" account type (declared in the
 * manifest with @xml/authenticator).
 */
public class AuthenticatorService extends Service {

    private SysaraAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new SysaraAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
