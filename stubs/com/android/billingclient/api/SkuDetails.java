// Stand-in for Google Play billing (billing library 4): a product of the catalogue, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getIconUrl() {
        return json.optString("iconUrl");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOriginalPrice() {
        // A JSON without "original_price" gives an empty string in this stub, while the billing
        // library falls back to getPrice().
        return json.optString("original_price");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return json.optString("introductoryPrice");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    public String getIntroductoryPricePeriod() {
        return json.optString("introductoryPricePeriod");
    }

    public int getIntroductoryPriceCycles() {
        return json.optInt("introductoryPriceCycles");
    }

    public long getOriginalPriceAmountMicros() {
        // A missing "original_price_micros" gives 0 here, while the billing library falls back to
        // getPriceAmountMicros().
        return json.optLong("original_price_micros");
    }

    public long getIntroductoryPriceAmountMicros() {
        return json.optLong("introductoryPriceAmountMicros");
    }

    // The library's obfuscated members are only logged by the game: each gives a field of the JSON.
    public String zza() {
        return json.optString("title");
    }

    public String zzc() {
        return json.optString("description");
    }

    public String zzd() {
        return json.optString("type");
    }
}
