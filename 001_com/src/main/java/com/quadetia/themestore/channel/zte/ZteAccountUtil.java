/*
 * Links the account layer to an external auth service bound over AIDL. The constructor starts the
 * bind, and once connected the user info is loaded and passed to setUserInfo, which fires the base
 * class's login, change or logout callbacks. The service also supplies the intents for its login
 * and account screens, and onActivityResult reads their results to reload or clear the user. Until
 * the connection arrives, or after it drops, the service field is null, so each call into it
 * throws and is caught.
 */
package com.quadetia.themestore.channel.zte;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.quadetia.themestore.channel.base.BaseAccountUtil;

import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

public class ZteAccountUtil extends BaseAccountUtil {

	/**
	 * Written only by the connection callbacks: null before the first connect and after a
	 * disconnect.
	 */
	private IMyService mZTEAuthService = null;
	/**
	 * Sent as the invoker extra on the bind intent and on both screen intents.
	 */
	private static final String APP_ID = "YOUR_APP_ID";
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;
	private static final int CONNECTION_ERROR = 2;
	private static final int AUTH_USERNAME_FAIL = 20;
	private static final int AUTH_PASSWORD_FAIL = 21;
	private static final int REG_USERINFO_EXIST = 10;
	private static final int ADD_CREDIT_CREDIT_LIMIT = 70;
	private static final int ADD_CREDIT_ACTION_UNDEFINE = 71;
	private static final String JSON_KEY_UID = "uid";
	private static final String JSON_KEY_NICKNAME = "nickname";
	private static final String JSON_KEY_EMAIL = "email";
	private static final String JSON_KEY_MOBILE = "mobile";
	private static final String JSON_KEY_EXTEN = "exten";
	private static final String JSON_KEY_CREDIT_STATUS = "status";
	private static final String JSON_KEY_CREDIT_TOTAL = "total";
	private static final String JSON_KEY_CREDIT_NAME = "name";
	private static final String JSON_KEY_CREDIT_VALUE = "value";
	private static final String JSON_KEY_CREDIT_KEY = "creditx";
	private static final String JSON_KEY_TENCENT_OPENID = "tencent_openid";
	private static final String JSON_KEY_TENCENT_OPENKEY = "tencent_openkey";
	private static final String JSON_KEY_TENCENT_PRIVATEKEY = "tencent_privatekey";
	private static final String JSON_KEY_BAIDU_TOKEN = "baidu_token";
	private static final String JSON_KEY_BAIDU_EXPIRE = "baidu_expire";
	private static final String KEY_APPID = "appid";
	private static final String KEY_UCUID = "ucuid";
	private static final String KEY_TRADEID = "tradeid";
	private static final String KEY_CLIENTTIME = "clienttime";
	private static final String KEY_CREATETIME = "createtime";
	private static final String KEY_PAYTIME = "paytime";
	private static final String KEY_PAYSTATE = "paystate";
	private static final String KEY_PAYTYPE = "paytype";
	private static final String KEY_PAYCHANNEL = "paychannel";
	private static final String KEY_GOODSID = "goodsid";
	private static final String KEY_GOODSNAME = "goodsname";
	private static final String KEY_CHARGEPOINT = "chargepoint";
	private static final String KEY_TOTAL = "total";
	private static final String KEY_COSTDESCRIPTION = "costdes";
	private static final String KEY_BUYERPHONE = "buyerphone ";
	private static final String KEY_BUYEREMAIL = "buyeremail ";
	private static final String KEY_NUM = "num";
	private static final String KEY_PRICE = "price";
	private static final String KEY_PHONEMODEL = "model";
	private static final String KEY_IMEI = "imei";
	/**
	 * Connecting loads the user right away, so the login state is filled in without a separate
	 * call once the bind completes.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mZTEAuthService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mZTEAuthService = IMyService.Stub.asInterface(binder);
			getUserInfo();
		}
	};

	public ZteAccountUtil(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
        // The explicit package limits the bind to that component, and BIND_AUTO_CREATE starts the
        // service if it isn't running.
        Intent intent = new Intent("org.zx.AuthComp.IMyService");
        intent.setPackage("org.zx.AuthComp");
        intent.putExtra("invoker", APP_ID);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public boolean getUserInfo() {
		boolean result = false;
		try {
			// Before the service connects this dereferences null, and the catch makes the method
			// return false.
			String userInfo = mZTEAuthService.i();
			if (userInfo != null && userInfo.length() > 0) {
	    		JSONObject jsonObject = new JSONObject(userInfo);
				// getString throws if uid or nickname is missing, which also ends in the catch
				// with false; the token is always passed as null.
				setUserInfo(jsonObject.getString(JSON_KEY_UID), 
						jsonObject.getString(JSON_KEY_NICKNAME), null);
				result = true;
			} else {
				// An empty reply clears the cached fields directly rather than through
				// setUserInfo, so no listener callback fires and the method returns false.
				mUID = null;
				mNiceName = null;
				mToken = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public Intent getLoginActivityIntent() {
        Intent intent = null;
        try {
            Bundle authBundle = mZTEAuthService.b();
            // The screen intent comes from the Bundle under the key intent; if it is absent or the
            // service is unbound, the exception is printed and null is returned.
            intent = (Intent) authBundle.getParcelable("intent");
            intent.putExtra("invoker", APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public Intent getAccountManagerActivityIntent() {
        Intent intent = null;
        try {
            // Same pattern as getLoginActivityIntent, using a different Bundle from the service.
            Bundle deviceBundle = mZTEAuthService.a();
            intent = (Intent) deviceBundle.getParcelable("intent");
            intent.putExtra("invoker", APP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
    
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 100, the user is reloaded only on RESULT_OK with add_account_result
        // equal to SUCCESS (0); a missing extra reads as -1 and is ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    int addAccountResult = data.getIntExtra("add_account_result", -1);
                    if (addAccountResult == SUCCESS) {
						getUserInfo();
                    }
                }
            }
        } else if (requestCode == 101) {
            // Every result starts at -1, so a cancelled screen or null data leads to no action.
            int modifyInfoResult = -1;
            int modifyPwdResult = -1;
            int switchUserResult = -1;
            int signoutResult = -1;
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    modifyInfoResult = data.getIntExtra("modify_info_result", -1);
                    modifyPwdResult = data.getIntExtra("modify_pwd_result", -1);
                    switchUserResult = data.getIntExtra("switch_user_result", -1);
                    signoutResult = data.getIntExtra("sign_out_result", -1);
                }
            }
            // Sign-out takes precedence, then switch user, then modified info; if all three are 0,
            // only the sign-out branch runs.
            if (signoutResult == SUCCESS) {
                // A null uid makes setUserInfo clear the account, recycle the photo and fire
                // onUserLogout, but only when a user was set.
                setUserInfo(null, null, null);
            } else if (switchUserResult == SUCCESS) {
				getUserInfo();
            } else if (modifyInfoResult == SUCCESS) {
				getUserInfo();
            }
        }
        // Returns true for any request code, including ones not handled above.
        return true;
	}

}
