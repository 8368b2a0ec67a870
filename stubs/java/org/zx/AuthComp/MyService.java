/*
 * Stand-in for the ZTE account service (package org.zx.AuthComp, action
 * org.zx.AuthComp.IMyService). It refuses sign-in: nobody is signed in (i() answers ""), and the
 * login and account screens it hands out are LoginActivity, which comes back cancelled.
 */
package org.zx.AuthComp;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class MyService extends Service {
    private final IMyService.Stub binder = new IMyService.Stub() {
        @Override
        public String i() {
            return "";
        }

        @Override
        public Bundle b() {
            return screen();
        }

        @Override
        public Bundle a() {
            return screen();
        }
    };

    private Bundle screen() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", new Intent(this, LoginActivity.class));
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
