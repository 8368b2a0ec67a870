package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * BillingManager, the project's own holder of this service, does not compile yet (it extends the
 * missing network layer's RequestManager), so the test binds the stand-in directly.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingServiceTest {

    @Test
    public void aPurchaseStaysUnpaidUnlessTheTestSetsItPaid() throws Exception {
        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service.onBind(null));
        String pkg = "com.quadetia.themestore";

        Bundle buy = billing.getBuyIntent(3, pkg, "sku.theme", "inapp", "uid-7");
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        assertNotNull(buyIntent);
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertTrue(billing.getPurchases(3, pkg, "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(billing.getPurchases(3, pkg, "subs", null)
                .getStringArrayList("SUBS_PURCHASE_DATA_LIST").isEmpty());

        service.setPaid(pkg, "sku.theme", "inapp", "uid-7");
        ArrayList<String> owned = billing.getPurchases(3, pkg, "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        assertEquals(1, owned.size());
        JSONObject data = new JSONObject(owned.get(0));
        assertEquals("uid-7", data.getString("developerPayload"));

        assertEquals(0, billing.consumePurchase(3, pkg, data.getString("purchaseToken")));
        assertTrue(billing.getPurchases(3, pkg, "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }
}
