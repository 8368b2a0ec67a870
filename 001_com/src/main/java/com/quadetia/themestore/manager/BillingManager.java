/*
 * Keeps one shared handle to the in-app billing service, along with the purchase type names and
 * billing API version 3.
 */
package com.quadetia.themestore.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class BillingManager extends RequestManager{

	private static BillingManager instance = null;
	
	public IInAppBillingService billingService;
	
	public static BillingManager getInstance(){
		if(instance == null){
			synchronized (BillingManager.class) {
				if(instance == null){
					instance = new BillingManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * billingService is written only here. It stays null until a bind made with this connection
	 * completes and goes back to null on disconnect, so readers must check it for null.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       billingService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       billingService = IInAppBillingService.Stub.
	         asInterface(service);
	   }
	};
	
	public static final String TYPE_SUBS = "subs";
	public static final String TYPE_INAPP = "inapp";
	
	public static final int BILLING_API_VERSION = 3;
}
