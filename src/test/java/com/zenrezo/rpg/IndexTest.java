/*
 * Robolectric tests of Index and its bridge wiring. They cover the page URL, sign-in through the
 * sign-in screen and silently after a restart, and syncing reward keys and saves. They also cover
 * the achievements and leaderboards screens, item details, payments and the review dialog. The
 * billing, Play Games and sign-in classes used here log each call under their own tag, so many
 * checks read those logs through ShadowLog.
 */
package com.zenrezo.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Only signsInThroughTheSignInScreen signs in: the stand-in keeps that player for the run. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private Index index;
    private ShadowWebView page;
    private AppInterface bridge;

    @Before
    public void start() {
        index = Robolectric.setupActivity(Index.class);
        page = pageOf(index);
        bridge = (AppInterface) page.getJavascriptInterface("AppInterface");
    }

    static ShadowWebView pageOf(Index index) {
        // The WebView is the content frame's only child because onCreate hands it to
        // setContentView; AppInterfaceTest uses this too.
        return shadowOf((WebView) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0));
    }

    static void idle() {
        // Runs posted main-looper work, which task success listeners need. callPage from a test
        // runs at once, since tests run on the main thread, where runOnUiThread does not post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        // Messages logged under tag, oldest first.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startLoadsThePageWithTheBridge() {
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        assertSame(index, bridge.context);
    }

    @Test
    public void signsInThroughTheSignInScreen() {
        // onAppReady is expected to try a silent sign-in, which finds no player yet, and to report
        // the installer, which is unset here, hence null.
        bridge.onAppReady();
        idle();
        assertNull(index.signedInAccount);
        assertEquals("onInstallerDetails(null)", page.getLastEvaluatedJavascript());

        bridge.connectGame();
        ShadowActivity.IntentForResult screen = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(Index.RC_SIGN_IN, screen.requestCode);
        // A cancelled result with no data must leave the field null; an OK result with an Intent
        // signs a player in.
        shadowOf(index).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertNull(index.signedInAccount);
        shadowOf(index).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(index.signedInAccount);

        // A new activity must pick up the same player silently and get the installer as a quoted
        // JSON string.
        Index restarted = Robolectric.setupActivity(Index.class);
        restarted.getPackageManager().setInstallerPackageName("com.zenrezo.rpg", "com.android.vending");
        ((AppInterface) pageOf(restarted).getJavascriptInterface("AppInterface")).onAppReady();
        idle();
        assertSame(index.signedInAccount, restarted.signedInAccount);
        assertEquals("onInstallerDetails(\"com.android.vending\")", pageOf(restarted).getLastEvaluatedJavascript());
    }

    @Test
    public void syncUnlocksAndSaves() {
        index.signedInAccount = new GoogleSignInAccount();
        // With an account, each reward key becomes an unlock, and the true flag opens the orna
        // save and commits the JSON unchanged.
        bridge.sync("{\"reward_keys\":[\"first_win\"]}", true);
        idle();
        assertEquals(List.of("unlock first_win"), logs("AchievementsClient"));
        assertEquals(List.of("open orna", "commit orna \"Orna save data\": {\"reward_keys\":[\"first_win\"]}"),
                logs("SnapshotsClient"));
    }

    @Test
    public void syncRules() {
        // The first call has no account and does nothing. The next two calls unlock a, b and c
        // once each, because repeats within and across calls are skipped. Text that isn't JSON
        // saves nothing even with the true flag.
        bridge.sync("{\"reward_keys\":[\"a\"]}", true);
        index.signedInAccount = new GoogleSignInAccount();
        bridge.sync("{\"reward_keys\":[\"a\",\"b\",\"a\"]}", false);
        bridge.sync("{\"reward_keys\":[\"b\",\"c\"]}", false);
        bridge.sync("not json", true);
        idle();
        assertEquals(List.of("unlock a", "unlock b", "unlock c"), logs("AchievementsClient"));
        assertEquals(List.of(), logs("SnapshotsClient"));

        // Valid JSON without reward keys still saves when the flag is true.
        bridge.sync("{\"gold\":5}", true);
        idle();
        assertEquals(List.of("open orna", "commit orna \"Orna save data\": {\"gold\":5}"), logs("SnapshotsClient"));
    }

    @Test
    public void opensAchievementsAndLeaderboards() {
        index.signedInAccount = new GoogleSignInAccount();
        bridge.openAchievements();
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(index).getNextStartedActivityForResult();
        // Each screen is started for a result with its own request code, 9003 and then 9004.
        assertEquals(9003, screen.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());

        bridge.openLeaderboard();
        idle();
        screen = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(9004, screen.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen.intent.getAction());
    }

    @Test
    public void skuDetailsReachThePage() {
        bridge.getSKUDetails("[\"gems_100\",\"gems_500\"]");
        // Each id comes back as a productId and type object, kept in request order.
        assertEquals("onSKUDetails([{\"productId\":\"gems_100\",\"type\":\"inapp\"},"
                + "{\"productId\":\"gems_500\",\"type\":\"inapp\"}])", page.getLastEvaluatedJavascript());
    }

    @Test
    public void badItemListAsksNothing() {
        // A bare id isn't a JSON array, so no query is made and the page is never called.
        bridge.getSKUDetails("gems_100");
        assertEquals(List.of(), logs("BillingClient"));
        assertNull(page.getLastEvaluatedJavascript());
    }

    @Test
    public void paymentTellsThePageTheOutcome() {
        bridge.openPayment("player-7", "gems_100");
        assertEquals(List.of("launchBillingFlow inapp gems_100 for player-7"), logs("BillingClient"));
        // The purchase ends in cancel (1) with no purchases, hence an empty array. A later OK (0)
        // update passes each purchase's JSON.
        assertEquals("onPurchase(1, [])", page.getLastEvaluatedJavascript());

        index.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase("{\"productId\":\"gems_100\"}", "sig")));
        assertEquals("onPurchase(0, [{\"productId\":\"gems_100\"}])", page.getLastEvaluatedJavascript());
    }

    @Test
    public void reviewPopupOpensTheStorePage() {
        bridge.openReview();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(index.getString(R.string.review_title), shadowOf(dialog).getTitle().toString());

        // The rate button must open the market page for this package id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.zenrezo.rpg", opened.getDataString());
    }
}
