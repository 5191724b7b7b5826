package com.torbedor.iReader.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user, kept in SharedPreferences. The user name is empty when no one is signed in.
 * Every change of user name goes to the IAccountChangeCallback listeners, before and after.
 */
public class Account
{
	private static final String SP_NAME    = "account";
	private static final String KEY_USER   = "userName";
	private static final String KEY_TOKEN  = "token";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_PHONE  = "phone";

	private static volatile Account sInstance;

	private final SharedPreferences                             mSp;
	private final CopyOnWriteArrayList<IAccountChangeCallback> mCallbacks = new CopyOnWriteArrayList<>();

	private String mUserName;
	private String mToken;
	private String mAvatar;
	private String mPhone;
	private Object mPendingLoginData;

	private Account()
	{
		mSp = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		mUserName = mSp.getString(KEY_USER, "");
		mToken = mSp.getString(KEY_TOKEN, "");
		mAvatar = mSp.getString(KEY_AVATAR, "");
		mPhone = mSp.getString(KEY_PHONE, "");
	}

	public static Account getInstance()
	{
		if (sInstance == null)
		{
			synchronized (Account.class)
			{
				if (sInstance == null)
				{
					sInstance = new Account();
				}
			}
		}
		return sInstance;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public String getToken()
	{
		return mToken;
	}

	public String getUserAvatar()
	{
		return mAvatar;
	}

	public boolean isLoggedIn()
	{
		return !TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mToken);
	}

	public boolean isLogin()
	{
		return isLoggedIn();
	}

	public boolean hasLogin()
	{
		return isLoggedIn();
	}

	public boolean hasBindPhone()
	{
		return !TextUtils.isEmpty(mPhone);
	}

	public void addAccountChangeCallback(IAccountChangeCallback callback)
	{
		if (callback != null)
		{
			mCallbacks.addIfAbsent(callback);
		}
	}

	public void removeAccountChangeCallback(IAccountChangeCallback callback)
	{
		mCallbacks.remove(callback);
	}

	public void addChangeCallback(IAccountChangeCallback callback)
	{
		addAccountChangeCallback(callback);
	}

	public void removeChangeCallback(IAccountChangeCallback callback)
	{
		removeAccountChangeCallback(callback);
	}

	public void setPendingLoginData(Object data)
	{
		mPendingLoginData = data;
	}

	/**
	 * Takes the fields userName, token, avatar and phone from json. With replace the json is a
	 * new sign-in and a missing field becomes empty; otherwise only the fields present change.
	 * Returns false when json cannot be read.
	 */
	public boolean updateAccountInfo(String json, boolean replace)
	{
		JSONObject obj;
		try
		{
			obj = new JSONObject(json);
		}
		catch (JSONException e)
		{
			return false;
		}
		String userName = pick(obj, KEY_USER, mUserName, replace);
		String token = pick(obj, KEY_TOKEN, mToken, replace);
		String avatar = pick(obj, KEY_AVATAR, mAvatar, replace);
		String phone = pick(obj, KEY_PHONE, mPhone, replace);
		change(userName, token, avatar, phone);
		return true;
	}

	public void logout()
	{
		mPendingLoginData = null;
		change("", "", "", "");
	}

	private static String pick(JSONObject obj, String key, String old, boolean replace)
	{
		if (obj.has(key) && !obj.isNull(key))
		{
			return obj.optString(key);
		}
		return replace ? "" : old;
	}

	private void change(String userName, String token, String avatar, String phone)
	{
		String oldName = mUserName;
		boolean changed = !oldName.equals(userName);
		if (changed)
		{
			for (IAccountChangeCallback callback : mCallbacks)
			{
				callback.onBeforeAccountChange(oldName, userName);
			}
		}
		synchronized (this)
		{
			mUserName = userName;
			mToken = token;
			mAvatar = avatar;
			mPhone = phone;
			mSp.edit()
			   .putString(KEY_USER, userName)
			   .putString(KEY_TOKEN, token)
			   .putString(KEY_AVATAR, avatar)
			   .putString(KEY_PHONE, phone)
			   .apply();
		}
		if (changed)
		{
			for (IAccountChangeCallback callback : mCallbacks)
			{
				callback.onAfterAccountChange(oldName, userName);
			}
		}
	}
}
