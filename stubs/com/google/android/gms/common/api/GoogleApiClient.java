/* Stand-in for Google Play services (a sign-in service, not rebuilt here): signs in with the
 * Google account on the device. With none, or after clearDefaultAccountAndReconnect(), the
 * connection fails with the account chooser as its resolution; reconnect() tries again. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ServerAuthCodeCallbacks {
        CheckResult onCheckServerAuthorization(String idToken, Set<Scope> scopeSet);

        boolean onUploadServerAuthCode(String idToken, String serverAuthCode);

        class CheckResult {
            public static CheckResult newAuthRequiredResult(Set<Scope> scopes) {
                return new CheckResult();
            }

            public static CheckResult newAuthNotRequiredResult() {
                return new CheckResult();
            }
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Account mAccount;
    private boolean mConnecting;
    private boolean mAccountCleared;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    public String getAccountName() {
        return mAccount.name;
    }

    public void connect() {
        if (mConnecting || mAccount != null) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
                // Takes the first Google account on the device with no server call or scope check,
                // whereas Play services authorise the requested scopes before connecting.
                if (mAccountCleared || accounts.length == 0) {
                    Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                            new String[] {ACCOUNT_TYPE}, null, null, null, null);
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
                } else {
                    mAccount = accounts[0];
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    public void reconnect() {
        mAccount = null;
        mAccountCleared = false;
        connect();
    }

    public void clearDefaultAccountAndReconnect() {
        mAccount = null;
        mAccountCleared = true;
        connect();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public static final class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Keeps only the last callbacks object, as addOnConnectionFailedListener does for
            // listeners, unlike the real builder, which adds each one to a list.
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        /**
         * Ignores its arguments, so the ServerAuthCodeCallbacks are never called, and addApi and
         * addScope below likewise record nothing.
         */
        public Builder requestServerAuthCode(String serverClientId, ServerAuthCodeCallbacks callbacks) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
