/*
 * Declares an Activity whose onCreate only runs the inherited setup and sets no content view.
 */
package com.velvotia.android.launcher2;

import android.app.Activity;
import android.os.Bundle;

public class HelperHome extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
