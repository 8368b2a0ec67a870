/*
 * Runs one paid purchase from order to result. onCreate reads the goods uid, the price in cents
 * and the purchase type from the launching intent. It then waits for UpdateManager to send a
 * PayChannel as a main-thread message. Once the channel arrives, pullOrderAndPay asks
 * RequestManager for an order id and starts payment, passing resultHandler. resultHandler reports
 * a successful order, caches the purchase and logs analytics, then returns UID_BACK and
 * RESULT_BACK to the caller and finishes. orderId, goodsUid, purchaseType and priceCent are shared
 * between the order request and resultHandler, so reportState sees the orderId set just before
 * pay.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ydqt.pay.update.PayChannel;
import com.ydqt.pay.update.UpdateManager;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.manager.RequestManager;
import com.quadetia.themestore.manager.ThemeResultListener;
import com.quadetia.themestore.util.DeviceUtils;

import java.util.HashMap;

public class PayActivity extends Activity {

    protected PayChannel payChannel = null;
    protected String orderId;
    private int priceCent;
    private String goodsUid;        // 商品ID
    private int purchaseType;

    private Context context;
    private PayActivity activity;

    protected boolean paying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        DeviceUtils.setLightStatusBar(this);

        setContentView(R.layout.ts_activity_pay);
        context = this;
        activity = this;
        // The type defaults to -1. Types 0, 2 and 4 read UID and CENT the same way. Any other type
        // leaves goodsUid null and priceCent 0, but the channel and order flow below still start.
        purchaseType = getIntent().getIntExtra("TYPE", -1);
        switch (purchaseType) {
            case 0:
                goodsUid = getIntent().getStringExtra("UID");
                priceCent = getIntent().getIntExtra("CENT", 0);
                break;
            case 2:
                goodsUid = getIntent().getStringExtra("UID");
                priceCent = getIntent().getIntExtra("CENT", 0);
                break;
            case 4:
                goodsUid = getIntent().getStringExtra("UID");
                priceCent = getIntent().getIntExtra("CENT", 0);
                break;
            default:
                break;
        }


        // Only messages whose what equals UpdateManager.messageWhat are taken. A null channel ends
        // the flow here, so no order is requested. pullOrderAndPay is posted as a separate
        // message, so it runs after handleMessage has returned and init(activity) has completed.
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == UpdateManager.messageWhat){
                    payChannel = (PayChannel) msg.obj;
                    if(payChannel != null){
                        payChannel.init(activity);
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run(){
                                pullOrderAndPay();
                            }
                        });
                    }
                }
            }
        };
        UpdateManager.init(this, handler);

    }

    /**
     * Writes one row holding uid and type to the "h5padcache" store on the application context.
     * The database is closed right after the insert.
     */
    private void cachePurchase(String goodsUid, int purchaseType){
        ThemeDatabase db = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
        ContentValues values = new ContentValues();
        values.put("uid", goodsUid);
        values.put("type", purchaseType);
        db.insert(values);

        if(db != null){
            db.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-binds the channel to this activity on every resume. Before the channel has arrived
        // there is nothing to attach.
        if (payChannel != null) {
            payChannel.attach(this);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(payChannel != null){
            payChannel.start();
        }
    }

    /**
     * msg.obj must be a Bundle that holds "result_code", because equals is called on it directly.
     * "pay_type" is only forwarded to analytics.
     */
    protected Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = (Bundle)msg.obj;
            String returnValue = data.getString("result_code");	//返回值
            String payType = data.getString("pay_type");
            boolean paySuccess;
            if (returnValue.equals("0")) { // 返回0代表成功
                paySuccess = true;
                RequestManager.getInstance().reportState(goodsUid, purchaseType, orderId);
                Toast.makeText(context, getString(R.string.pay_sucess), Toast.LENGTH_LONG).show();
                cachePurchase(goodsUid, purchaseType);

                // StatEvent 14 carries "uid,payType,cent", for example "t1,2,600".
                EventTracker.getInstance().track(new StatEvent(14, goodsUid + ","+payType + ","+priceCent));

                HashMap<String, String> event = new HashMap<String, String>();
                event.put("id", goodsUid);
                event.put("type", payType);
                event.put("cent", priceCent + "");
                MobclickAgent.onEvent(PayActivity.this, "ydqt_pay_success", event);

                Bundle params = new Bundle();
                params.putString("fb_content_id", goodsUid);
                params.putString("fb_content_type", payType);
                params.putString("cent", priceCent + "");
                AnalyticsHelper.getInstance().logger.logEvent("ydqtPaySuccess", params);

            } else if (returnValue.equals("-11")) {
                paySuccess = false;
                Toast.makeText(context,
                        getString(R.string.pay_wechat_uninstall), Toast.LENGTH_LONG).show();
            } else { // 其他情况认为失败
                paySuccess = false;
                Toast.makeText(context, getString(R.string.pay_failed), Toast.LENGTH_LONG).show();
            }

            // RESULT_OK is set for success and failure alike. The caller reads RESULT_BACK to tell
            // them apart.
            Intent data1 = new Intent();
            data1.putExtra("UID_BACK", goodsUid);
            data1.putExtra("RESULT_BACK", paySuccess);
            setResult(RESULT_OK, data1);
            finish();
        }
    };

    /**
     * doInBackground only issues fetchInfoById and returns null, so nothing happens after the task
     * ends. Payment starts from the listener once an order id comes back.
     */
    private void pullOrderAndPay() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                RequestManager.getInstance().fetchInfoById(goodsUid, purchaseType, new ThemeResultListener() {
                    @Override
                    public void onItemDone(String uid, boolean success, String message) {

                        // A null or empty message means no order was created. Only a toast is
                        // shown and the activity stays open without paying.
                        if (message == null || message.equals("")) {
                            Toast.makeText(context, getString(R.string.pay_pullorder_unusual), Toast.LENGTH_LONG).show();
                        } else {
                            orderId = message;
                            // The price string is 10 plus priceCent divided by 100 in integer
                            // arithmetic. For example, 250 gives 10 + 2 = 12, sent as "12".
                            // priceCent itself is passed unchanged as a separate argument.
                            int price = 10 + (priceCent/100);

                            paying = false;

                            if(!paying){
                                // resultHandler is handed to the channel, so the payment outcome
                                // arrives in its handleMessage above.
                                payChannel.pay(activity, orderId, price + "",
                                        getString(R.string.app_name), getString(R.string.pay_themegoods),
                                        getString(R.string.pay_themegoods_description), priceCent, null, resultHandler);

                            }
                        }
                    }

                    @Override
                    public void onError(int i, Throwable throwable, int i2, String s) {
                        // A failed order request only shows a toast. The activity is not finished
                        // and no result is set.
                        Toast.makeText(context, getString(R.string.pay_pullorder_faild), Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        };
        task.execute();
    }

}
