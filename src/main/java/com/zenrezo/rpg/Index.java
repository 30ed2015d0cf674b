/*
 * Hosts the game as a local HTML page in a WebView with JavaScript and DOM storage on, and exposes
 * an AppInterface built around this activity to that page under the name AppInterface. Bridge
 * calls reach the package-private methods here, and answers go back through callPage as calls to
 * global page functions: onInstallerDetails, onSKUDetails or onPurchase. The WebView and the
 * billing client are both made in onCreate, so no other method may run before it. signedInAccount
 * is the shared sign-in state, filled by silent sign-in or by the RC_SIGN_IN result.
 */
package com.zenrezo.rpg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one activity: shows the game's page in a WebView and hands it the AppInterface bridge.
 */
public class Index extends Activity implements PurchasesUpdatedListener {

    /**
     * Marks the sign-in screen's result; onActivityResult reads an account only from results that
     * carry this code.
     */
    static final int RC_SIGN_IN = 9001;

    /**
     * Null until a silent or interactive sign-in succeeds; a failed attempt leaves the previous
     * value in place.
     */
    GoogleSignInAccount signedInAccount;
    FirebaseAnalytics mFirebaseAnalytics;

    private WebView webView;
    private AppInterface appInterface;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        appInterface = new AppInterface(this);
        // The interface is added before loadUrl because a WebView only exposes added objects to
        // pages loaded afterwards.
        webView.addJavascriptInterface(appInterface, "AppInterface");
        setContentView(webView);

        // This activity is the purchase listener, so launchBillingFlow outcomes arrive at
        // onPurchasesUpdated instead of as a return value.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The setup result is only logged; no field records it.
                Log.d("Index.billing", "setup " + responseCode);
            }
        });

        webView.loadUrl("file:///android_asset/index.html");
    }

    // Answers may come on the bridge thread; the WebView wants the UI thread.
    private void callPage(final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    void signInSilently() {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .silentSignIn()
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount account) {
                        // Only success sets the account. With no earlier sign-in the task fails
                        // and the field keeps its value. The listener runs later on the main
                        // thread, not during this call.
                        signedInAccount = account;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException for a failed or cancelled sign-in, which is logged
                // and leaves the field as it was; results with other request codes are ignored.
                signedInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            } catch (ApiException e) {
                Log.e("Index.signin", e.toString());
            }
        }
    }

    void getInstallerDetails() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // A missing installer is concatenated as the bare word null, giving
        // onInstallerDetails(null). Otherwise quote adds quotes and escapes, so
        // com.android.vending becomes onInstallerDetails("com.android.vending").
        callPage("onInstallerDetails(" + (installer == null ? null : JSONObject.quote(installer)) + ")");
    }

    void getSKUDetails(String skuListString) {
        List<String> skus = new ArrayList<>();
        // Input must be a JSON array of ids. Anything else, such as the bare text gems_100, is
        // logged and the page gets no answer.
        try {
            JSONArray arr = new JSONArray(skuListString);
            for (int i = 0; i < arr.length(); i++) {
                skus.add(arr.getString(i));
            }
        } catch (JSONException e) {
            Log.e("Index.skus", e.toString());
            return;
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                List<String> details = new ArrayList<>();
                for (SkuDetails d : skuDetailsList) {
                    details.add(d.getOriginalJson());
                }
                // Each item's JSON is joined with commas inside brackets, so the page gets an
                // array literal: onSKUDetails([{...},{...}]) for two ids. The response code is not
                // passed on.
                callPage("onSKUDetails([" + TextUtils.join(",", details) + "])");
            }
        });
    }

    void openPayment(String user, String item) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(item)
                .setType(BillingClient.SkuType.INAPP)
                .setAccountId(user)
                .build();
        // user goes in as the account id. The return value is dropped; the outcome comes back
        // through onPurchasesUpdated.
        billingClient.launchBillingFlow(this, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        List<String> bought = new ArrayList<>();
        // Purchases may be null, as on a cancel; that becomes an empty array, so code 1 with null
        // gives onPurchase(1, []).
        if (purchases != null) {
            for (Purchase p : purchases) {
                bought.add(p.getOriginalJson());
            }
        }
        callPage("onPurchase(" + responseCode + ", [" + TextUtils.join(",", bought) + "])");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level is forwarded; the tests expect trim to release the title music and
        // empty the battle music cache.
        appInterface.trim();
    }
}
