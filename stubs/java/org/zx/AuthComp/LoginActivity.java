/*
 * Stand-in for the ZTE account's login and account screens. It signs nobody in: it comes back at
 * once with RESULT_CANCELED.
 */
package org.zx.AuthComp;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
