/*
 * Exercises payment through UnityHost: item details, paid and unpaid UnityPay, consuming with
 * UnityPayCus, and UnityCheckPay and CheckPay re-sending a purchase that is still owned.
 * BillingClient sells the products of products.json, keeps bought purchases as owned until they
 * are consumed, and pays only after setUserPays(true). That flag is static, so @After turns it off
 * again; otherwise a paying test would leak into the next one. A success reaches Unity as one
 * RecivePaySuccess message with a JSON argument, which paySuccess parses.
 */
package com.galvator.xq.abroad.agf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.galvator.xq.abroad.agf.way.MyGoogle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String PAY_SUCCESS = "AbroadSdkBridge.RecivePaySuccess ";
    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        host.start();
    }

    @After
    public void unpaid() {
        BillingClient.setUserPays(false);
    }

    /** Buys the product as a paying user; answers RecivePaySuccess's content. */
    private JSONObject buy(String orderId, String productId) throws Exception {
        // The flag stays on for the rest of the test unless the test turns it off.
        BillingClient.setUserPays(true);
        return paySuccess(host.send("UnityPay {\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\"}"));
    }

    /** The content of RecivePaySuccess, the one message that Unity got. */
    private static JSONObject paySuccess(List<String> out) throws Exception {
        // Exactly one Unity message, so an extra error or consume message fails here.
        assertEquals(1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith(PAY_SUCCESS));
        // The JSON starts right after the fixed prefix, including its trailing space.
        return new JSONObject(out.get(0).substring(PAY_SUCCESS.length()));
    }

    @Test
    public void checkItemDetailsListsTheProductsAndTheirPrices() throws Exception {
        // itemsStr is a comma-separated list of product ids; each one comes back with its price
        // from the catalogue.
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveCheckItemDetails {\"count\":2,\"items\":["
                        + "{\"productId\":\"gems_100\",\"productPrice\":\"$0.99\"},"
                        + "{\"productId\":\"gems_600\",\"productPrice\":\"$4.99\"}],\"code\":0}"),
                host.send("UnityExcFunction {\"func\":1,\"itemsStr\":\"gems_100,gems_600\"}"));
        // Malformed JSON for UnityExcFunction answers nothing at all, unlike UnityPay, which
        // reports PayFailed.
        assertEquals(Collections.emptyList(), host.send("UnityExcFunction not-json"));
    }

    @Test
    public void unpaidUnknownOrMalformedPaymentsAreErrors() throws Exception {
        // Without setUserPays(true), billing reports USER_CANCELED, which reaches Unity as
        // PayCancel.
        assertEquals(Arrays.asList("AbroadSdkBridge.RecivePayError PayCancel"),
                host.send("UnityPay {\"orderId\":\"A1\",\"productId\":\"gems_100\"}"));
        // An id outside the catalogue, malformed JSON and a missing productId all give PayFailed.
        assertEquals(Arrays.asList("AbroadSdkBridge.RecivePayError PayFailed"),
                host.send("UnityPay {\"orderId\":\"A1\",\"productId\":\"gems_999\"}"));
        assertEquals(Arrays.asList("AbroadSdkBridge.RecivePayError PayFailed"), host.send("UnityPay not-json"));
        assertEquals(Arrays.asList("AbroadSdkBridge.RecivePayError PayFailed"),
                host.send("UnityPay {\"orderId\":\"A1\"}"));
    }

    @Test
    public void paidPaymentTracksRevenueAndIsConsumed() throws Exception {
        JSONObject paid = buy("A1", "gems_600");
        // cod holds the currency, the price in micros and the game's orderId: $4.99 times
        // 1,000,000 gives 4990000.
        assertEquals("{\"c\":\"USD\",\"m\":4990000,\"o\":\"A1\"}", paid.getString("cod"));
        List<ShadowLog.LogItem> adjust = ShadowLog.getLogsForTag("Adjust");
        String revenue = adjust.get(adjust.size() - 1).msg;
        // The last Adjust entry must be the revenue event, with the Play order id, which begins
        // "GPA.".
        assertTrue(revenue, revenue.startsWith("event token=ape2yj revenue=4.99 currency=USD orderId=GPA."));

        String token = paid.getString("purchaseToken");
        // UnityPayCus takes the purchaseToken and echoes it back in RecivePayConsumeSuccess.
        assertEquals(Arrays.asList("AbroadSdkBridge.RecivePayConsumeSuccess " + token), host.send("UnityPayCus " + token));
        // Consumed: bought again it is paid again, not recovered as owned.
        assertFalse(buy("A2", "gems_600").getString("purchaseToken").equals(token));
    }

    @Test
    public void consumingATokenThatIsNotOwnedStillAnswersConsumed() throws Exception {
        // BillingClient answers ITEM_NOT_OWNED for this token, yet Unity still hears a consume
        // success.
        assertEquals(Arrays.asList("AbroadSdkBridge.RecivePayConsumeSuccess nobody"), host.send("UnityPayCus nobody"));
    }

    @Test
    public void checkPayStampsAnOwnedPurchaseAgainUntilItIsConsumed() throws Exception {
        String token = buy("A1", "gems_100").getString("purchaseToken");
        String check = "UnityCheckPay {\"productId\":\"gems_100\"}";
        // While the product is owned, UnityCheckPay answers RecivePaySuccess with the same
        // purchaseToken.
        assertEquals(token, paySuccess(host.send(check)).getString("purchaseToken"));

        host.send("UnityPayCus " + token);
        // Once the purchase is consumed, UnityCheckPay only echoes the request back as
        // ReciveCheckPay.
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveCheckPay {\"productId\":\"gems_100\"}"), host.send(check));
    }

    @Test
    public void anOwnedProductBoughtAgainIsRecoveredFromTheOwnedPurchases() throws Exception {
        String token = buy("A1", "gems_100").getString("purchaseToken");
        // An unpaid flow would cancel, but billing finds the owned product first and answers
        // ITEM_ALREADY_OWNED, which is recovered from the owned purchases.
        BillingClient.setUserPays(false);
        JSONObject recovered = paySuccess(host.send("UnityPay {\"orderId\":\"A2\",\"productId\":\"gems_100\"}"));
        assertEquals(token, recovered.getString("purchaseToken"));
        // cod carries the first order A1 and 990000 micros ($0.99), not the new order A2, so the
        // answer comes from the owned purchase.
        assertEquals("{\"c\":\"USD\",\"m\":990000,\"o\":\"A1\"}", recovered.getString("cod"));
    }

    @Test
    public void innerCheckPayStampsAStampedPurchaseAgainOrAnswersZero() throws Exception {
        String token = buy("A1", "gems_100").getString("purchaseToken");
        final List<Integer> codes = new ArrayList<>();
        // For an owned product, CheckPay re-sends the purchase to Unity and never calls the
        // callback.
        MyGoogle.getInstance().CheckPay("gems_100", codes::add);
        // An empty line runs no method, but it still idles the looper and collects what Unity got.
        assertEquals(token, paySuccess(host.send("")).getString("purchaseToken"));
        assertEquals(Collections.emptyList(), codes);

        MyGoogle.getInstance().CheckPay("gems_999", codes::add);
        // A product that is not owned calls back once, with 0.
        assertEquals(Collections.singletonList(0), codes);
    }
}
