// Stand-in for Play services' GoogleSignIn: the signed-in player lives in memory for the process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount signedIn;

    /**
     * Options are only logged, not configured into the client as in Play services.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i("GoogleSignIn", "client with scopes " + options.scopes);
        return new GoogleSignInClient();
    }

    /** A null Intent is a cancelled sign-in; any other signs a new player in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Log.i("GoogleSignIn", "result " + data);
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
        }
        signedIn = new GoogleSignInAccount();
        return Tasks.forResult(signedIn);
    }
}
