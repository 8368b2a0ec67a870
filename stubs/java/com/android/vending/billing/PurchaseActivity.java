/*
 * Stand-in for Google Play's purchase screen, opened by the stand-in billing service's buy intent.
 * It sells nothing: it comes back at once with RESULT_CANCELED.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
