/* Purchase and localized prices, run from UserSystemImpl as the game calls it. */
package com.velvonex.sdk.pay;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velvonex.googleiap.R;
import com.velvonex.sdk.base.UserManager;
import com.velvonex.sdk.database.entity.UserEntity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jalvevio.GameTestBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PurchaseTest extends GameTestBase {

    /**
     * Order fields these tests don't check; each one is filled with its own name.
     */
    private static final List<String> OTHER_KEYS = List.of("productName", "productDesc", "gold", "goldName", "goldRate",
            "serverid", "serverName", "roleid", "rolename", "rolelevel", "vipLevel", "notifyurl", "channel", "extradata");

    @Before
    public void loggedIn() throws Exception {
        // OWNED_BY_TESTS holds the purchases the billing client reports as owned; it is static, so
        // it is emptied before each test.
        BillingClient.OWNED_BY_TESTS.clear();
        initSdk();
        loginAsGuest();
        completeLogin();
    }

    /** extraAPI 103, as the game sends it after each login: it also asks for re-pay. */
    private void completeLogin() throws Exception {
        // Always the first login's result, so a second call completes the same user again.
        String heard = game.events.get(1);
        // Each replaceAll keeps only the captured value, e.g. loginSucc {uid=u9, usersign=s} gives
        // u9 for uid and s for the token.
        usi.extraAPI(103, new JSONObject().put("user_name", "guest").put("uid", heard.replaceAll(".*uid=([^,}]+).*", "$1"))
                .put("access_token", heard.replaceAll(".*usersign=([^,}]+).*", "$1")).toString());
        // settle afterwards lets any re-pay started by completion finish before the test begins.
        await(() -> user() != null);
        settle();
    }

    private static JSONObject order(String gamecno, String price) throws Exception {
        JSONObject order = new JSONObject().put("productid", "gems_60").put("price", price).put("gamecno", gamecno);
        for (String key : OTHER_KEYS) order.put(key, key);
        return order;
    }

    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(toList());
    }

    private static List<String> launches() {
        return logs("BillingClient", "launchBillingFlow");
    }

    /** The codes the game's pay callback got (UserSystemImpl logs them). */
    private static List<String> payCodes() {
        // Keeps the numeric code at the start of each startPay log, e.g. startPay retCode = 200
        // gives 200.
        return logs("UserSystem", "startPay").stream().map(m -> m.replaceAll("startPay retCode = (\\d+).*", "$1")).collect(toList());
    }

    /** The game buys gems_60; answers the order id the billing screen was opened with. */
    private String launch(String gamecno) throws Exception {
        int before = launches().size();
        usi.purchase(order(gamecno, "0.99"));
        // Counting launches before the call makes a new launch detectable even after earlier ones.
        await(() -> launches().size() > before);
        String launch = launches().get(before);
        // The billing screen must be opened with the user id as account and an order id starting
        // with JH as profile.
        assertTrue(launch, launch.startsWith("launchBillingFlow gems_60 account=" + user().getUserId() + " profile=JH"));
        // Eight is the length of profile=, so what follows is the order id.
        return launch.substring(launch.indexOf("profile=") + 8);
    }

    private static UserEntity user() {
        return UserManager.newInstance().getUser();
    }

    private static Purchase purchase(String orderId, String token, int state) throws Exception {
        // The ids tie the purchase to an order and to the current user; the tests below use state
        // 0 for paid and 4 for pending.
        return new Purchase(new JSONObject().put("productId", "gems_60").put("purchaseState", state).put("purchaseToken", token)
                .put("obfuscatedProfileId", orderId).put("obfuscatedAccountId", user().getUserId()).toString());
    }

    /** What the store would tell the SDK's listener after the player paid (or started paying). */
    private static void storeUpdate(Purchase purchase) {
        ((GooglePlayPay) PayManager.getInstance().iPay).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog is showing, so a wait can tell the result dialog has closed.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the result dialog showing resId, then lets its countdown run out. */
    private void resultShownThenCountdown(int resId) throws Exception {
        await(() -> activity.getString(resId).equals(dialogText()));
        // Three seconds of main-looper time let the result dialog's countdown end and the pay
        // callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void unpaidStoreCancelIsShownThenAnswered201() throws Exception {
        launch("g1");
        assertEquals("g1", server.received("order").get(0).get("gameOrderId").getAsString());
        // One sdk_pay_request event is logged per purchase call.
        assertEquals(1, logs("AppsFlyer", "logEvent sdk_pay_request").size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player leaves the store screen
        // The cancel result is shown first, and the game's callback waits for the countdown.
        assertEquals(activity.getString(R.string.jh_pay_cancel), dialogText());
        assertTrue(payCodes().isEmpty());
        resultShownThenCountdown(R.string.jh_pay_cancel);
        assertNull(dialogText());
        // 201 reaches the game only after the dialog has closed.
        assertEquals(List.of("201"), payCodes());
    }

    @Test
    public void paidPurchaseIsConfirmedConsumedAndReported_anotherForTheSameOrderFails() throws Exception {
        String orderId = launch("g2");
        Purchase paid = purchase(orderId, "t2", 0);
        BillingClient.OWNED_BY_TESTS.add(paid); // owned until consumed
        // A paid update makes the SDK confirm with the backend, consume the purchase and show
        // success.
        storeUpdate(paid);
        resultShownThenCountdown(R.string.jh_pay_success);

        // Consumed, so the store no longer reports it as owned.
        assertTrue(BillingClient.OWNED_BY_TESTS.isEmpty());
        // A purchase from the live flow is not a repair.
        assertFalse(server.received("confirm").get(0).get("isRepair").getAsBoolean());
        assertEquals(List.of("200"), payCodes()); // the store's later cancel was dropped
        assertTrue(logs("AppsFlyer", "logEvent af_purchase").get(0).contains(orderId));

        // an owned purchase with another token for the confirmed order: recovered on the next pay, backend answers 206
        BillingClient.OWNED_BY_TESTS.add(purchase(orderId, "t3", 0));
        // This pay first finds the owned purchase and confirms it before handling its own order.
        usi.purchase(order("g3", "0.99"));
        resultShownThenCountdown(R.string.jh_pay_fail_tip);
        assertEquals(2, server.received("confirm").size());
        // The backend's rejection reaches the game as 202 with the failure tip, and the purchase
        // stays owned.
        assertEquals(List.of("200", "202"), payCodes());
        assertEquals(1, BillingClient.OWNED_BY_TESTS.size());
    }

    @Test
    public void leftoverPurchaseWithoutIdsIsConfirmedForANewOrderAndConsumed() throws Exception {
        // With no order or account id, the leftover matches no order, so it is confirmed against
        // the new order instead of opening the billing screen.
        BillingClient.OWNED_BY_TESTS.add(new Purchase("{\"productId\":\"gems_60\",\"purchaseState\":0,\"purchaseToken\":\"tok-free\"}"));
        usi.purchase(order("G-R1", "0.99"));
        resultShownThenCountdown(R.string.jh_pay_success);
        assertTrue(BillingClient.OWNED_BY_TESTS.isEmpty());
        assertEquals(1, server.received("order").size());
        // The store screen never opened, yet the game still gets 200.
        assertTrue(launches().isEmpty());
        assertEquals(List.of("200"), payCodes());
    }

    @Test
    public void rePayAfterLoginConfirmsAndConsumesAnOwnedPurchase() throws Exception {
        String orderId = launch("g4");
        BillingClient.OWNED_BY_TESTS.add(purchase(orderId, "t4", 0));
        // Completing login again runs re-pay, which confirms the owned purchase as a repair and
        // consumes it.
        completeLogin();

        await(BillingClient.OWNED_BY_TESTS::isEmpty);
        assertTrue(server.received("confirm").get(0).get("isRepair").getAsBoolean());
    }

    @Test
    public void localizedPricesSwapCurrencySymbols_emptyListAnswers1() throws Exception {
        // Asks for localized prices of these products; the answer is logged after
        // iabProductDsStr=.
        usi.extraAPI(316, "{\"products\":[\"gems_60\",\"gems_300\",\"gems_680\",\"gems_1280\",\"gems_3280\"]}");
        await(() -> !logs("UserSystem", "iabProductDsStr=").isEmpty());
        String prices = logs("UserSystem", "iabProductDsStr=").get(0);
        // Each expected price text must appear in the logged answer.
        for (String price : List.of("\"₽ 89.00\"", "\"₫ 119,000\"", "\"฿ 349.00\"", "\"S$ 27.98\"", "\"$49.99\"")) {
            assertTrue(prices, prices.contains(price));
        }

        Object[] answer = new Object[2];
        // An empty product list answers at once, with code 1 and an empty map.
        PayManager.getInstance().getSkuDetails(List.of(), (code, map) -> { answer[0] = code; answer[1] = map; });
        assertEquals(1, answer[0]);
        assertEquals(Map.of(), answer[1]);
    }

    @Test
    public void repeatedGameOrderIdDoesNotLaunchTwice() throws Exception {
        launch("g5");
        // Same gamecno, new price: the order still reaches the backend, but the billing screen
        // isn't opened a second time.
        usi.purchase(order("g5", "4.99"));
        await(() -> server.received("order").size() == 2);
        settle();
        assertEquals(1, launches().size());
        assertEquals("499", server.received("order").get(1).get("currencyAmount").getAsString()); // whole cents
    }

    @Test
    public void pendingAnswers213_updateInsideTheLockIsDropped() throws Exception {
        String orderId = launch("g6");
        // State 4 is pending, and the game gets 213 after the pending dialog.
        storeUpdate(purchase(orderId, "t6", 4));
        resultShownThenCountdown(R.string.jh_pay_pending);
        assertEquals(List.of("213"), payCodes());

        storeUpdate(purchase(orderId, "t6", 0)); // under 2 s after the pending one
        settle();
        // The paid update for the same order inside the lock window is dropped: nothing is
        // confirmed and no new code is sent.
        assertTrue(server.received("confirm").isEmpty());
        assertEquals(List.of("213"), payCodes());
    }

    @Test
    public void nonNumericPriceReportsNothing() throws Exception {
        // A price that doesn't parse throws out of purchase itself, before any pay callback.
        assertThrows(NumberFormatException.class, () -> usi.purchase(order("g7", "free")));
        settle();
        assertTrue(server.received("productId").isEmpty());
        assertTrue(payCodes().isEmpty());
    }
}
