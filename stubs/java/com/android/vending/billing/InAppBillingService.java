/*
 * Stand-in for the Google Play billing service (bound with the action
 * com.android.vending.billing.InAppBillingService.BIND). It answers unpaid: nobody owns anything,
 * the purchase lists are empty (never null), and the buy intent opens PurchaseActivity, which comes
 * back cancelled. Only setPaid, which a test calls itself, makes an item owned; consumePurchase
 * uses that purchase up.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppBillingService extends Service {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Owned purchases, as the purchase JSON the billing API hands out. */
    private final List<JSONObject> purchases = new ArrayList<JSONObject>();
    private int orderCount = 0;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Intent purchase = new Intent(InAppBillingService.this, PurchaseActivity.class);
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                    purchase, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (purchases) {
                for (JSONObject p : purchases) {
                    if (p.optString("packageName").equals(packageName) && p.optString("type").equals(type)) {
                        skus.add(p.optString("productId"));
                        data.add(p.toString());
                        signatures.add("");
                    }
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            // The project reads subscriptions under this key.
            result.putStringArrayList("SUBS_PURCHASE_DATA_LIST", data);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (purchases) {
                for (Iterator<JSONObject> it = purchases.iterator(); it.hasNext(); ) {
                    JSONObject p = it.next();
                    if (p.optString("packageName").equals(packageName)
                            && p.optString("purchaseToken").equals(purchaseToken)) {
                        it.remove();
                        return BILLING_RESPONSE_RESULT_OK;
                    }
                }
            }
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * For tests only: records that packageName's user has bought sku (type "inapp" or "subs")
     * with the given developer payload. Returns the purchase token.
     */
    public String setPaid(String packageName, String sku, String type, String developerPayload)
            throws JSONException {
        synchronized (purchases) {
            orderCount++;
            JSONObject p = new JSONObject();
            p.put("packageName", packageName);
            p.put("productId", sku);
            p.put("type", type);
            p.put("developerPayload", developerPayload);
            p.put("orderId", "order." + orderCount);
            p.put("purchaseToken", "token." + orderCount + "." + sku);
            p.put("purchaseTime", System.currentTimeMillis());
            purchases.add(p);
            return p.getString("purchaseToken");
        }
    }
}
