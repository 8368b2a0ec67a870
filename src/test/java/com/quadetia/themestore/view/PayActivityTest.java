package com.quadetia.themestore.view;

import static com.quadetia.themestore.view.StoreTestSupport.startStore;
import static com.quadetia.themestore.view.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.database.ThemeDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Test
    public void theOrderIsPaidThroughThePaySdkWhichFailsSoTheThemeStaysUnpaid() throws Exception {
        startStore();
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent("android.intent.action.PAY")
                .putExtra("UID", "t1004").putExtra("TYPE", 0).putExtra("CENT", 100)).setup().get();
        waitFor(() -> pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent back = shadowOf(pay).getResultIntent();
        assertEquals("t1004", back.getStringExtra("UID_BACK"));
        assertFalse(back.getBooleanExtra("RESULT_BACK", true));
        ThemeDatabase db = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
        Cursor owned = db.query(null, "uid='t1004'", null, null);
        assertEquals(0, owned.getCount());
        owned.close();
        db.close();
    }
}
