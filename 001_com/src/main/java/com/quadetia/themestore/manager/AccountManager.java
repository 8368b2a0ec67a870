/*
 * Wraps a channel-specific account helper behind one lazily built singleton: the constructor picks
 * ZteAccountUtil when the application channel is "zte" in any letter case, and BaseAccountUtil
 * otherwise. Every query and listener call is forwarded to that helper. The login and account
 * screens come from intents the helper supplies. They start directly in a new task when the stored
 * context is not an Activity, or for a result otherwise. handleActivityResult hands only the two
 * request codes defined here back to the helper.
 */
package com.quadetia.themestore.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.channel.base.BaseAccountUtil;
import com.quadetia.themestore.channel.zte.ZteAccountUtil;

public class AccountManager {
    public static final int REQUEST_CODE_LOGIN = 100;
    public static final int REQUEST_CODE_ACCOUNT_MANAGER = 101;

    private static AccountManager instance = null;
    private BaseAccountUtil accountUtil = null;
    private Context context = null;

    private AccountManager() {
        context = StoreApplication.getContext();
        if ("zte".equalsIgnoreCase(StoreApplication.getChannel())) {
            accountUtil = new ZteAccountUtil(context);
        } else {
            accountUtil = new BaseAccountUtil(context);
        }
    }

    /**
     * synchronized so two threads calling at once cannot each build a helper; the channel is read
     * only on that first call, so a later channel change is not picked up.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public BaseAccountUtil getAccountUtil() {
        return accountUtil;
    }

    public boolean isLoggedIn() {
        return accountUtil.isLogin();
    }

    public String getNickName() {
        return accountUtil.getNiceName();
    }

    public Bitmap getAvatar() {
        return accountUtil.getPhoto();
    }

    public int getScore() {
        return accountUtil.getScore();
    }

    public void setUserInfoListener(BaseAccountUtil.UserInfoChangeListener l) {
        accountUtil.setUserInfoChangeListener(l);
    }

    public boolean startLogin() {
        Intent i = accountUtil.getLoginActivityIntent();
        // The store hands this manager its application context: the login screen then opens in a
        // task of its own, and the screens read the account again when they resume.
        if (!(context instanceof Activity)) {
            // Returns false when the helper offers no intent, so callers can tell that nothing was
            // opened.
            if (i != null) context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return i != null;
        }

        ((Activity) context).startActivityForResult(i, REQUEST_CODE_LOGIN, null);

        return true;
    }

    public boolean openAccountManager() {
        Intent i = accountUtil.getAccountManagerActivityIntent();
        if (!(context instanceof Activity)) {
            if (i != null) context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return i != null;
        }

        if (i != null) {
            ((Activity) context).startActivityForResult(i, REQUEST_CODE_ACCOUNT_MANAGER, null);
            return true;
        }

        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code returns false so the caller can pass it on to its own handling.
        if (requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_ACCOUNT_MANAGER) {
            return accountUtil.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }
}
