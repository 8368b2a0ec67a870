/*
 * A no-op AsyncTask. Both constructors drop the context and message, the background step returns
 * null immediately, and the two UI-thread hooks only defer to the base class.
 */
package com.quadetia.themestore.channel.coolpad;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncDialogTask extends AsyncTask<Void, Void, Void> {
	
	public AsyncDialogTask(Context context) {
	}

	public AsyncDialogTask(Context context, String message) {
	}
		

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
