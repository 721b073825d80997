/*
 * Stores and looks up login credentials for Weibo, Weixin, QQ and phone-number sign-in, along with
 * the user id, the current account type, a GUID, two unread counters, several sync time points and
 * the push settings. It keeps these in SharedPreferences files and in a loginType table reached
 * through DBUtil. Every method is static and takes a Context, and most of them return a default or
 * do nothing when that Context is null. The readers for the user id, phone, password and account
 * type try PREFERENCES_UID_NAME first, then PREFERENCES_NAME, copying any value found there
 * forward, and finally loginType. clearUserLogin wipes the Weibo and QQ files, four UID keys and
 * the whole loginType table.
 */
package com.hc.zhuijujiang.assistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.util.Log;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存和读取登录授权信息、用户账户信息及推送设置（SharedPreferences 与 Database）。
 */
public class AccessTokenKeeper
{
	/**
	 * Set by getInstance on its first call and reused afterwards; the class has no instance
	 * fields, so every stored value lives in preference files or the database.
	 */
	private static AccessTokenKeeper instance;
	// 用户账户信息，非授权信息
	private static final String PREFERENCES_NAME = "com_hc_zhuijujiang";
	/**
	 * File holding the user id, phone number, password, current account code and both unread
	 * counters; clearUserLogin removes four of these keys but keeps the counters.
	 */
	private static final String PREFERENCES_UID_NAME = "com_hc_zhuijujiang_uid";
	/**
	 * File for the disturb, push-enable and comment-notice settings; no method here clears it.
	 */
	private static final String PREFERENCES_PUSH = "com_hc_zhuijujiang_push";
	// 微博
	private static final String KEY_SINA_UID = "sina_uid";
	/**
	 * Keys inside PREFERENCE_SINA_TOKEN; the expiry is stored as the long that
	 * Oauth2AccessToken.getExpiresTime returns.
	 */
	private static final String KEY_SINA_ACCESS_TOKEN = "sina_access_token";
	private static final String KEY_SINA_EXPIRES_IN = "sina_expires_in";
	/**
	 * Separate file for the Weibo token, so clearSinaAccessToken can wipe it whole with clear()
	 * without touching other settings.
	 */
	private static final String PREFERENCE_SINA_TOKEN = "preference_sina_token";
	// 微信
	private static final String KEY_WEIXIN_UID = "weixin_uid";
	/**
	 * Weixin keys live in their own file, which clearUserLogin does not touch.
	 */
	private static final String KEY_WEIXIN_ACCESS_TOKEN = "weixin_access_token";
	private static final String KEY_WEIXIN_NICKNAME = "weixin_nickname";
	/**
	 * Weixin file; the QQ file below uses literal keys such as "openid" instead of constants.
	 */
	private static final String PREFERENCE_WEIXIN_TOKEN = "preference_weixin_token";
	// 腾讯QQ
	private static final String PREFERENCE_QQ_TOKEN = "preference_qq_token";

	// 用户信息
	private static final String KEY_ONLINE_UPDATE_TIME_POINT = "current_online_update_time_point";
	/**
	 * String time points that the set/get pairs below keep in PREFERENCES_NAME; each getter
	 * returns "" when a point is absent.
	 */
	private static final String KEY_RES_UPDATE_TIME_POINT = "current_res_update_time_point";
	private static final String KEY_UPDATE_TIME_POINT = "current_update_time_point";
	private static final String KEY_SYSTEM_TIME_POINT = "current_system_time_point";
	/**
	 * Stored in PREFERENCES_NAME, not the UID file, so clearUserLogin leaves the GUID in place.
	 */
	private static final String KEY_CURRENT_ACCOUNT_GUID = "current_account_guid";
	/**
	 * Int account code written by setCurrentAccount (1 Weibo, 2 QQ, 3 mobile, 4 Weixin); -1 marks
	 * it unset.
	 */
	private static final String KEY_CURRENT_ACCOUNT = "current_account";
	/**
	 * The same three user keys are looked up in both PREFERENCES_UID_NAME and PREFERENCES_NAME by
	 * the read methods.
	 */
	private static final String KEY_USERID = "userid";
	private static final String KEY_USERPHONENUMBER = "userphonenumber";
	private static final String KEY_USERPASSWORD = "userpassword";
	/**
	 * Counters default to 1, not 0, when the key is absent.
	 */
	private static final String KEY_NOTIFY_NUM = "current_notify_num";
	private static final String KEY_MESSAGE_NUM = "current_message_num";
	/**
	 * These last four keys are kept in PREFERENCES_PUSH.
	 */
	private static final String KEY_DISTURB_PUSH_STATE = "current_disturb_push_state";
	private static final String KEY_COMMENT_NOTICE_TIME = "current_comment_notice_time";
	private static final String KEY_COMMENT_NOTICE_TIME_FOR_RESOURCE = "current_comment_notice_time_for_resource";
	private static final String KEY_ENABLE_PUSH_STATE = "current_enable_push_state";

	//获取AccessTokenKeeper实例
	public static AccessTokenKeeper getInstance()
	{
		// Created lazily on the first call; later calls return the same object.
		if(instance == null)
		{
			instance = new AccessTokenKeeper();
		}
		return instance;
	}
	
	/**
	 * 保存 新浪微博 Token 对象到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	public static void writeSinaAccessToken(Context context, Oauth2AccessToken token)
	{
		// A null token is ignored instead of clearing the stored one; use clearSinaAccessToken to
		// remove it.
		if (context == null || token == null)
		{
			return;
		}
		// MODE_PRIVATE is 0, so this sum equals MODE_MULTI_PROCESS alone; the same flag sum is
		// used for most files in this class.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_SINA_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_SINA_UID, token.getUid());
		editor.putString(KEY_SINA_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_SINA_EXPIRES_IN, token.getExpiresTime());
		// commit writes synchronously; its boolean success result is not checked.
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 新浪微博 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readSinaAccessToken(Context context)
	{
		if (context == null)
		{
			return null;
		}
		// With a non-null context a token object is always returned; missing values come back as
		// "" for uid and token and 0 for the expiry, so callers must check the contents rather
		// than test for null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_SINA_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		token.setUid(pref.getString(KEY_SINA_UID, ""));
		token.setToken(pref.getString(KEY_SINA_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_SINA_EXPIRES_IN, 0));
		return token;
	}

	/**
	 * 从 SharedPreferences 读取 新浪微博 UID信息，没有时从 Database 读取。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 UID信息
	 */
	public static String readSinaUID(Context context)
	{
		if (context == null)
		{
			return "none";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_SINA_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Defaults to "none" so absence and an explicitly stored empty string both lead to the
		// database lookup below.
		String uid = pref.getString(KEY_SINA_UID, "none");
		// Example: nothing stored gives "none"; with a weibo row whose oauth is "123" the method
		// returns "123", otherwise it returns "none" unchanged.
		if(uid.equals("") || uid.equals("none"))
		{
			DBUtil db = DBUtil.getInstance(context);
			Cursor cursor = null;
			try
			{
				// Only the first matching row is read; a failed query or exception leaves uid as
				// read from preferences.
				cursor = db.SelectTable("select oauth from loginType where type = 'weibo'", null);
				if (cursor != null) 
				{
					if (cursor.getCount() > 0) 
					{
						cursor.moveToNext();
						// Column 0 is the oauth value; it is returned as found and not written
						// back to preferences.
						uid = cursor.getString(0);
					}
				}
				else
				{
					Log.w("AccessTokenKeeper","isUserLogin cursor is null");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				if (cursor != null) 
				{
					cursor.close();
				}
			}
		}
		return uid;
	}
	
	/**
	 * 保存 微信 登陆的 openid、access_token 和 nickname 到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param openid
	 *            微信 openid
	 * @param token
	 *            access_token
	 * @param nickname
	 *            微信昵称
	 */
	public static void writeweixinAccessToken(Context context, String openid, String token,  String nickname)
	{
		// Only token is checked; by the SharedPreferences contract a null openid or nickname
		// removes that key instead of storing it.
		if (context == null || token == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_WEIXIN_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_WEIXIN_UID, openid);
		editor.putString(KEY_WEIXIN_ACCESS_TOKEN, token);
		editor.putString(KEY_WEIXIN_NICKNAME, nickname);
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 微信 UID信息，没有时从 Database 读取。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 UID信息
	 */
	public static String readWeixinUID(Context context)
	{
		if (context == null)
		{
			return "none";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_WEIXIN_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Same fallback as readSinaUID, but against the weixin row of loginType.
		String uid = pref.getString(KEY_WEIXIN_UID, "none");
		if(uid.equals("") || uid.equals("none"))
		{
			DBUtil db = DBUtil.getInstance(context);
			Cursor cursor = null;
			try
			{
				cursor = db.SelectTable("select oauth from loginType where type = 'weixin'", null);
				if (cursor != null)
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToNext();
						uid = cursor.getString(0);
					}
				}
				else
				{
					Log.w("AccessTokenKeeper","isUserLogin cursor is null");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return uid;
	}
	
	/**
	 * 从 SharedPreferences 读取 微信 nickname 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 nickname 信息
	 */
	public static String readWeixinNickname(Context context)
	{
		if (context == null)
		{
			return "none";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_WEIXIN_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Unlike the UID readers there is no database fallback; an absent nickname yields
		// "-weixinname-".
		return pref.getString(KEY_WEIXIN_NICKNAME, "-weixinname-");
	}
	
	/**
	 * 清空 新浪微博 保存在 SharedPreferences 中 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clearSinaAccessToken(Context context)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_SINA_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in the Weibo file, so the uid, token and expiry go together.
		editor.clear();
		editor.commit();
	}

	/**
	 * 保存 腾讯QQ 登录的 用户信息 到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param values
	 *            登录的用户信息
	 */
	public static void writeQQAccessToken(Context context, JSONObject values)
	{
		if (context == null || values == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_QQ_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		try
		{
			// Each put is staged in order; if a later getString or getLong throws, the keys staged
			// before it are still committed below.
			editor.putString("openid",values.getString("openid"));
			editor.putString("access_token",values.getString("access_token"));
			// JSONObject.getLong also accepts a numeric string, so "7776000" and 7776000 store the
			// same long.
			editor.putLong("expires_in",values.getLong("expires_in"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Runs even after a JSONException, so a payload missing access_token still saves its
		// openid.
		editor.commit();
	}
	
	/**
	 * 从 SharedPreferences 读取 腾讯QQ UID信息，没有时从 Database 读取。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 UID信息
	 */
	public static String readQQUID(Context context)
	{
		if (context == null)
		{
			return "none";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_QQ_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// QQ keeps the user id under "openid"; an empty or absent value falls back to the qq row
		// of loginType.
		String uid = pref.getString("openid", "none");
		if(uid.equals("") || uid.equals("none"))
		{
			DBUtil db = DBUtil.getInstance(context);
			Cursor cursor = null;
			try
			{
				cursor = db.SelectTable("select oauth from loginType where type = 'qq'", null);
				if (cursor != null)
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToNext();
						uid = cursor.getString(0);
					}
				}
				else
				{
					Log.w("AccessTokenKeeper","isUserLogin cursor is null");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return uid;
	}
	
	/**
	 * 清空 腾讯QQ 保存在 SharedPreferences 中 用户信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clearQQAccessToken(Context context)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_QQ_TOKEN,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Removes every QQ key in one commit.
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 判断当前用户是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean isUserLogin(Context context) 
	{
		// Stays false when the cursor is null or the query throws; there is no null-context guard
		// here.
		boolean isUserLogin = false;
		DBUtil db = DBUtil.getInstance(context);
		Cursor cursor = null;
		try
		{
			// Any row of any type counts as logged in; the column list is not used, only the row
			// count.
			cursor = db.SelectTable("select *from loginType", null);
			if (cursor != null) 
			{
				if (cursor.getCount() == 0) 
				{
					isUserLogin = false;
				}
				else
				{
					isUserLogin = true;
				}
			}
			else
			{
				Log.w("AccessTokenKeeper","isUserLogin cursor is null");
			}
		} 
		catch (Exception e) 
		{
			isUserLogin = false;
			e.printStackTrace();
		} 
		finally 
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		return isUserLogin;
	}
	
	/**
	 * 判断是否有昵称
	 * @param context
	 * @return
	 */
	public static boolean isHaveUserNickName(Context context)
	{
		boolean isHaveNickName = true;
		DBUtil db = DBUtil.getInstance(context);
		// readUserUID may consult two preference files and the database before this query runs; a
		// result of 0 still queries with userId "0".
		int userId = AccessTokenKeeper.readUserUID(context);
		String nickName = "";
		Cursor cursor = null;
		try 
		{
			cursor = db.SelectTable("select nickname from Personal_information where userId = ?", new String[]{String.valueOf(userId)});
			if (cursor != null) 
			{
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					// nickname may itself be null here, which the check below treats as having no
					// nickname.
					nickName = cursor.getString(0);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (cursor != null) 
			{
				cursor.close();
			}
		}
		// Three cases mean "no nickname": null, empty, or equal to the R.string.my_nick_name_mo
		// placeholder; a missing row leaves "" and so also returns false.
		if(nickName == null || nickName.equals(context.getResources().getString(R.string.my_nick_name_mo)) || nickName.equals(""))
		{
			isHaveNickName = false;
		}
		return isHaveNickName;
	}
	
	/**
	 * 保存 登录接口返回user UID。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param userUID
	 *            user UID
	 */
	public static void writeUserUID(Context context, String userUID) 
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_USERID, userUID);
		editor.commit();
	}
	
	/**
	 * 读取 登陆接口返回user UID信息，依次从 SharedPreferences、旧的 SharedPreferences 和 Database 中查找。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 登陆接口返回user UID信息
	 */
	public static int readUserUID(Context context) 
	{
		// 0 is the "no user" result for a null context and when every source is empty.
		int userUID = 0;
		if (context == null) 
		{
			return userUID;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		String userid = pref.getString(KEY_USERID,"none");
		// Both "0" and "none" count as absent; any other stored string goes straight to
		// Integer.parseInt, so it must be a decimal integer.
		if(userid.equals("0") || userid.equals("none"))
		{
			// Second lookup in PREFERENCES_NAME, read with MODE_APPEND like every other access to
			// that file.
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			userid = preferences.getString(KEY_USERID,"none");
			if(userid.equals("0") || userid.equals("none"))
			{
				userUID = 0;
				DBUtil db = DBUtil.getInstance(context);
				Cursor cursor = null;
				try
				{
					// Reads the token column of the row marked current and treats it as the user
					// id via getInt.
					cursor = db.SelectTable("select token from loginType where isCurrent = 1", null);
					if (cursor != null)
					{
						if (cursor.getCount() > 0)
						{
							cursor.moveToNext();
							// The database value is returned but not copied into preferences, so
							// the next call queries again.
							userUID = cursor.getInt(0);
						}
					}
					else
					{
						Log.w("AccessTokenKeeper","isUserLogin cursor is null");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
			else 
			{
				// Copies the value found in PREFERENCES_NAME into PREFERENCES_UID_NAME before
				// parsing. Example: "none" in the UID file and "1024" in the second file stores
				// "1024" in the UID file and returns 1024.
				writeUserUID(context, userid);
				userUID = Integer.parseInt(userid);
			}
		}
		else 
		{
			userUID = Integer.parseInt(userid);
		}
		
		return userUID;
	}
	
	/**
	 * 保存 登录手机号码。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param userPhonenumber
	 *            手机号码
	 */
	public static void writeUserPhonenumber(Context context, String userPhonenumber) 
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_USERPHONENUMBER, userPhonenumber);
		editor.commit();
	}
	/**
	 * 获取当前用户的手机号码
	 * @param context
	 * @return
	 */
	public static String readUserPhonenumer(Context context) 
	{
		String userPhonenumber = "none";
		if (context == null) 
		{
			return userPhonenumber;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		userPhonenumber = pref.getString(KEY_USERPHONENUMBER, "none");
		// Only "none" triggers the second-file lookup; an empty string skips it and goes straight
		// to the database check below.
		if(userPhonenumber.equals("none"))
		{
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			userPhonenumber = preferences.getString(KEY_USERPHONENUMBER, "none");
			if(!userPhonenumber.equals("none"))
			{
				// A phone number found in PREFERENCES_NAME is copied into the UID file so later
				// reads stop at the first lookup.
				writeUserPhonenumber(context, userPhonenumber);
			}
		}
		// Reached when both files gave "" or "none"; the result then comes from the name column of
		// the mobile row of loginType.
		if(userPhonenumber.equals("") || userPhonenumber.equals("none"))
		{
			DBUtil db = DBUtil.getInstance(context);
			Cursor cursor = null;
			try
			{
				cursor = db.SelectTable("select name from loginType where type = 'mobile'", null);
				if (cursor != null)
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToNext();
						// The database value is returned but not written back to preferences; with
						// no row the method returns "none" or "".
						userPhonenumber = cursor.getString(0);
					}
				}
				else
				{
					Log.w("AccessTokenKeeper","isUserLogin cursor is null");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return userPhonenumber;
	}
	
	/**
	 * 保存 登录密码。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param userPassword
	 *            登录密码
	 */
	public static void writeUserPassword(Context context, String userPassword) 
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_USERPASSWORD, userPassword);
		editor.commit();
	}
	/**
	 * 获取登录密码
	 * @param context
	 * @return
	 */
	public static String readUserPassword(Context context) 
	{
		String userPassword = "none";
		if (context == null) 
		{
			return userPassword;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		userPassword = pref.getString(KEY_USERPASSWORD, "none");
		// Same three-step lookup as readUserPhonenumer, ending at the password column of the
		// mobile row.
		if(userPassword.equals("none"))
		{
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			userPassword = preferences.getString(KEY_USERPASSWORD, "none");
			if(!userPassword.equals("none"))
			{
				writeUserPassword(context, userPassword);
			}
		}
		if(userPassword.equals("") || userPassword.equals("none"))
		{
			DBUtil db = DBUtil.getInstance(context);
			Cursor cursor = null;
			try
			{
				cursor = db.SelectTable("select password from loginType where type = 'mobile'", null);
				if (cursor != null)
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToNext();
						userPassword = cursor.getString(0);
					}
				}
				else
				{
					Log.w("AccessTokenKeeper","isUserLogin cursor is null");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
		return userPassword;
	}
	
	/**
	 * 设置当前账号，1 为微博、2 为QQ、3 为手机号码、4 为微信
	 * @param context
	 * @param currentAccount
	 */
	public static void setCurrentAccount(Context context, int currentAccount)
	{
		if (context == null) 
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_CURRENT_ACCOUNT, currentAccount);
		editor.commit();
	}
	
	/**
	 * 获取当前账号
	 * @param context
	 * @return
	 */
	public static int getCurrentAccount(Context context) 
	{
		// -1 is the unset marker in both preference files and the fallback result.
		int currentAccount = -1;// 默认为 -1
		if (context == null) 
		{
			return currentAccount;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		currentAccount = pref.getInt(KEY_CURRENT_ACCOUNT, -1);
		if(currentAccount == -1)
		{
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			currentAccount = preferences.getInt(KEY_CURRENT_ACCOUNT, -1);
			// A code found in PREFERENCES_NAME is copied into the UID file through
			// setCurrentAccount.
			if(currentAccount != -1)
			{
				setCurrentAccount(context, currentAccount);
			}
		}
		// Uses <= 0 rather than == -1, so a stored 0 also falls through to the database.
		if(currentAccount <= 0)
		{
			String type = "";
			DBUtil db = DBUtil.getInstance(context);
			Cursor cursor = null;
			try
			{
				cursor = db.SelectTable("select type from loginType where isCurrent = 1", null);
				if (cursor != null)
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToNext();
						type = cursor.getString(0);
					}
				}
				else
				{
					Log.w("AccessTokenKeeper","isUserLogin cursor is null");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
			// Maps the current row's type to a code. Example: no code in either file and a current
			// row of type "qq" gives 2; an unknown type or no row gives -1.
			if (type.equals("weibo"))
			{
				currentAccount = 1;
			}
			else if (type.equals("qq"))
			{
				currentAccount = 2;
			}
			else if (type.equals("mobile"))
			{
				currentAccount = 3;
			}
			else if (type.equals("weixin"))
			{
				currentAccount = 4;
			}
			else
			{
				currentAccount = -1;
			}
		}

		return currentAccount;
	}
	
	/**
	 * 清空 登录用户账号 保存在 SharedPreferences 和 Database 中的 用户信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 数据库登录信息是否清除成功
	 */
	public static boolean clearUserLogin(Context context)
	{
		if (context == null)
		{
			return false;
		}
		// Stays false only if the table clear fails or throws; preference clearing happens first
		// whatever the result.
		boolean result = false;
		//删除多账号 新浪微博、腾讯QQ用户信息
		clearSinaAccessToken(context);
		clearQQAccessToken(context);
		DBUtil db = DBUtil.getInstance(context);
		//删除手机号码登录信息及当前账号
		SharedPreferences prefuidname = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edituidname = prefuidname.edit();
		// Only these four UID-file keys are removed; the notify and message counters survive
		// logout.
		edituidname.remove(KEY_USERID);
		edituidname.remove(KEY_USERPHONENUMBER);
		edituidname.remove(KEY_USERPASSWORD);
		edituidname.remove(KEY_CURRENT_ACCOUNT);
		edituidname.commit();
		//删除数据库登录信息
		try
		{
			// The two null arguments pass no where-clause and no arguments to DBUtil.ClearTable.
			result = db.ClearTable("loginType", null, null);
		} 
		catch (Exception e) 
		{
			result = false;
			e.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * 设置 当前账号GUID。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param currentAccountGUID
	 *            当前账号GUID
	 */
	public static void setGUID(Context context, String currentAccountGUID)
	{
		if (context == null)
		{
			return;
		}
		// Written to PREFERENCES_NAME, a file that clearUserLogin does not clear.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_CURRENT_ACCOUNT_GUID, currentAccountGUID);
		editor.commit();
	}
	
	/**
	 * 获取 当前账号GUID。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 当前账号GUID
	 */
	public static String getGUID(Context context)
	{
		if (context == null) 
		{
			return "";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// An absent GUID reads as "", the same as a null context.
		String currentAccountGUID = pref.getString(KEY_CURRENT_ACCOUNT_GUID, "");
		return currentAccountGUID;
	}
	
	/**
	 * 设置 通知条数 。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param num
	 *            通知条数
	 */
	public static void setNotifyNum(Context context, int num)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Stored as an int in the UID file; num is kept as given, with no range check.
		editor.putInt(KEY_NOTIFY_NUM, num);
		editor.commit();
	}
	/**
	 * 获取 通知条数。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 通知条数
	 */
	public static int getNotifyNum(Context context)
	{
		int result = 1;
		if (context == null) 
		{
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Returns 1 when the key was never written or the context is null.
		result = pref.getInt(KEY_NOTIFY_NUM, 1);
		return result;
	}
	
	/**
	 * 设置 私信条数。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param num
	 *            当前私信条数
	 */
	public static void setMessageNum(Context context, int num)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_MESSAGE_NUM, num);
		editor.commit();
	}
	/**
	 * 获取 当前私信条数。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 当前私信条数
	 */
	public static int getMessageNum(Context context)
	{
		int result = 1;
		if (context == null) 
		{
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_UID_NAME, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Defaults to 1, matching getNotifyNum.
		result = pref.getInt(KEY_MESSAGE_NUM, 1);
		return result;
	}
	
	/**
	 * 设置 数据时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param timepoint
	 *            时间节点
	 */
	public static void setSystemTimePoint(Context context, String timepoint)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_SYSTEM_TIME_POINT, timepoint);
		editor.commit();
	}
	/**
	 * 获取 数据时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 数据时间节点
	 */
	public static String getSystemTimePoint(Context context)
	{
		if (context == null) 
		{
			return "";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Returns "" when no time point has been set yet.
		String timepoint = pref.getString(KEY_SYSTEM_TIME_POINT, "");
		return timepoint;
	}
	
	/**
	 * 设置 数据更新时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param updatetimepoint
	 *            数据更新时间节点
	 */
	public static void setUpdateTimePoint(Context context, String updatetimepoint)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UPDATE_TIME_POINT, updatetimepoint);
		editor.commit();
	}
	/**
	 * 获取 数据更新时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 数据更新时间节点
	 */
	public static String getUpdateimePoint(Context context)
	{
		if (context == null) 
		{
			return "";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Reads the key written by setUpdateTimePoint.
		String updatetimepoint = pref.getString(KEY_UPDATE_TIME_POINT, "");
		return updatetimepoint;
	}
	
	/**
	 * 设置资源更新时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param updatetimepoint
	 *            资源更新时间节点
	 */
	public static void setResUpdateTimePoint(Context context, String updatetimepoint)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_RES_UPDATE_TIME_POINT, updatetimepoint);
		editor.commit();
	}
	/**
	 * 获取资源更新时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 资源更新时间节点
	 */
	public static String getResUpdateimePoint(Context context)
	{
		if (context == null) 
		{
			return "";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Reads the key written by setResUpdateTimePoint.
		String updatetimepoint = pref.getString(KEY_RES_UPDATE_TIME_POINT, "");
		return updatetimepoint;
	}
	
	/**
	 * 设置在线更新时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param timepoint
	 *            在线更新时间节点
	 */
	public static void setOnlineUpdateTimePoint(Context context, String timepoint)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_ONLINE_UPDATE_TIME_POINT, timepoint);
		editor.commit();
	}
	/**
	 * 获取在线更新时间节点。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 在线更新时间节点
	 */
	public static String getOnlineUpdateimePoint(Context context)
	{
		if (context == null)
		{
			return "";
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Reads the key written by setOnlineUpdateTimePoint.
		String timepoint = pref.getString(KEY_ONLINE_UPDATE_TIME_POINT, "");
		return timepoint;
	}
	
	/**
	 * 设置免打扰状态。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param disturbState
	 *            disturbState 当前免打扰状态
	 */
	public static void setDisturbState(Context context, Boolean disturbState)
	{
		if (context == null)
		{
			return;
		}
		// Opens the push file with MODE_PRIVATE only, while the push-enable and comment methods
		// add MODE_MULTI_PROCESS for the same file.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// putBoolean takes a primitive, so a null Boolean argument fails on unboxing.
		editor.putBoolean(KEY_DISTURB_PUSH_STATE, disturbState);
		editor.commit();
	}
	/**
	 * 获取 免打扰状态。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 免打扰状态
	 */
	public static Boolean getDisturbState(Context context)
	{
		Boolean result = false;
		if (context == null) 
		{
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE);
		// Absent key reads as false, so do-not-disturb is off until set.
		result = pref.getBoolean(KEY_DISTURB_PUSH_STATE, false);
		return result;
	}
	
	/**
	 * 设置是否允许推送的状态。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param pushEnableState
	 *            当前是否允许推送状态
	 */
	public static void setPushEnableState(Context context, Boolean pushEnableState)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH,
				Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_ENABLE_PUSH_STATE, pushEnableState);
		editor.commit();
	}
	/**
	 * 获取是否允许推送状态。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 是否允许状态
	 */
	public static Boolean getPushEnableState(Context context)
	{
		Boolean result = false;
		if (context == null) 
		{
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE  + Context.MODE_MULTI_PROCESS);
		// Absent key reads as true, so push is enabled by default; only a null context returns
		// false.
		result = pref.getBoolean(KEY_ENABLE_PUSH_STATE, true);
		return result;
	}
	
	/**
	 * 设置每个作品具体评论 最新更新时间 。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param commentNoticeTime
	 *            评论最新更新时间
	 */
	public static void setCommentNoticeTime(Context context, String commentNoticeTime)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_COMMENT_NOTICE_TIME, commentNoticeTime);
		editor.commit();
	}
	/**
	 * 获取每个作品具体评论 最新更新时间 。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 评论最新更新时间
	 */
	public static String getCommentNoticeTime(Context context)
	{
		String result = "none_time";
		if (context == null) 
		{
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// "none_time" marks both a null context and a time that was never stored.
		result = pref.getString(KEY_COMMENT_NOTICE_TIME, "none_time");
		return result;
	}
	
	/**
	 * 设置资源评论 最新更新时间 。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param commentNoticeTime
	 *            资源评论最新更新时间
	 */
	public static void setCommentNoticeTimeForResource(Context context, String commentNoticeTime)
	{
		if (context == null)
		{
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH,
				Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_COMMENT_NOTICE_TIME_FOR_RESOURCE, commentNoticeTime);
		editor.commit();
	}
	/**
	 * 获取资源评论 最新更新时间 。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 资源评论最新更新时间
	 */
	public static String getCommentNoticeTimeResource(Context context)
	{
		String result = "none_time";
		if (context == null) 
		{
			return result;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		// Kept under a separate key from the per-work comment time, with the same "none_time"
		// default.
		result = pref.getString(KEY_COMMENT_NOTICE_TIME_FOR_RESOURCE, "none_time");
		return result;
	}
}
