// Stand-in for Play services' GoogleSignInOptions: the scopes asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Starts with no scopes; Play services' version already asks for a games scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    final List<Scope> scopes = new ArrayList<>();

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.scopes.addAll(base.scopes);
        }

        public Builder requestScopes(Scope scope) {
            options.scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
