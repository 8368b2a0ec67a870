package com.quadetia.themestore.channel.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Holds the account state for one channel. Subclasses feed it through setUserInfo, and listeners
 * hear about login, logout, switch and field updates.
 */
public class BaseAccountUtil {

	public interface UserInfoChangeListener {

		public void onUserChanged();

		public void onUserLogin();

		public void onUserLogout();

		public void onUserInfoUpdated();
	}

	protected String mUID;
	protected String mNiceName;
	protected Bitmap mPhoto;
	protected String mToken;
	protected int mScore;
	protected boolean mLogin = false;

	protected UserInfoChangeListener mListener;

	public BaseAccountUtil(Context context) {
	}
	
	/**
	 * The base version only reports success and changes no state.
	 */
	public boolean getUserInfo() {
		/*
		 * Subclasses should fetch the account data here and pass it to setUserInfo(uid, nickname, token).
		 */
		return true;
	}
	
	public Intent getLoginActivityIntent() {
		return null;
	}

	public Intent getAccountManagerActivityIntent() {
		return null;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * Some channel auth service(like zte) has to do something after onActivityResult in activity.
		 * So when you write code in your view, note that you have to call this function before you do other staff.
		 */
		return false;
	}
	
	public String getUid() {
		return mUID;
	}
	
	public String getNiceName() {
		return mNiceName;
	}
	
	public Bitmap getPhoto() {
		return mPhoto;
	}
	
	public String getToken() {
		return mToken;
	}
	
	public int getScore() {
		return mScore;
	}
	
	/**
	 * Login runs when no uid is held and the new uid is non-empty. A null or empty uid while no
	 * uid is held changes nothing.
	 */
	public void setUserInfo(final String uid, final String niceName, final String token) {
		/*
		 * This function is the first one which should be call
		 */
		if (mUID == null) {
			if (uid != null && !uid.isEmpty()) {
				mUID = uid;
				mNiceName = niceName;
				mToken = token;
				mLogin = true;
				if (mListener != null) {
					mListener.onUserLogin();
				}
			}
		} else {
			// A null or empty uid logs out: it clears every field, resets the score to 0 and
			// recycles the photo.
			if (uid == null || uid.isEmpty()) {
				mLogin = false;
				mUID = null;
				mNiceName = null;
				mToken = null;
				mScore = 0;
				if (mPhoto != null) {
					mPhoto.recycle();
					mPhoto = null;
				}
				if (mListener != null) {
					mListener.onUserLogout();
				}
			} else {
				// Nothing changes if a uid is held but mLogin is false.
				if (mLogin) {
					// The photo is recycled only when the uid differs. Re-sending the same uid
					// keeps the photo and still fires onUserChanged.
					if (!mUID.equals(uid)) {
						if (mPhoto != null) {
							mPhoto.recycle();
							mPhoto = null;
						}
					}
					mUID = uid;
					mNiceName = niceName;
					mToken = token;
					if (mListener != null) {
						mListener.onUserChanged();
					}
				}
			}
		}
	}
	
	public boolean isLogin() {
		return mLogin;
	}

	public void setUserInfoChangeListener(UserInfoChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * This and the other update methods are ignored unless logged in.
	 */
	public void updateNiceName(String newName) {
		if (mLogin) {
			mNiceName = newName;
			if (mListener != null) {
				mListener.onUserInfoUpdated();
			}
		}
	}
	
	public void updatePhoto(Bitmap photo) {
		if (mLogin) {
			// The old bitmap is replaced here without being recycled.
			mPhoto = photo;
			if (mListener != null) {
				mListener.onUserInfoUpdated();
			}
		}
	}

	public void updateScore(int score) {
		if (mLogin) {
			mScore = score;
			if (mListener != null) {
				mListener.onUserInfoUpdated();
			}
		}
	}
}
