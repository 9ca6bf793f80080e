/*
 * Stand-in for Google sign-in's client. The sign-in screen is Google's own and is not rebuilt:
 * the intent names it by action, and whatever plays that screen returns the account's e-mail as
 * AccountManager.KEY_ACCOUNT_NAME in the result intent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.emailRequested)
                .putExtra("serverClientId", options.idTokenClientId);
    }
}
