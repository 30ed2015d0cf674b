// Stand-in for Play services' GoogleSignInAccount: a plain account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
