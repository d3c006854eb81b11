/*
 * Client for the app's HTTP API. Each public method posts a form-encoded request to a path under
 * Constant.URL_IP, parses the JSON reply and copies its fields into a result bean. post() returns
 * null on any network, HTTP or parse failure, and every getter then returns null, which callers
 * show as a connection problem. Calls for the signed-in user read the username and hashed password
 * from preferences. All calls block on network I/O, so callers run them on worker threads.
 */
package com.privetia.englishyinbiao.net;

import android.content.Context;

import com.privetia.englishyinbiao.bean.ChangePointBean;
import com.privetia.englishyinbiao.bean.JsonResultBean;
import com.privetia.englishyinbiao.bean.QueryPointBean;
import com.privetia.englishyinbiao.bean.UserBean;
import com.privetia.englishyinbiao.bean.VersionBean;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoadDataManager {
	private Context mContext;

	private LoadDataManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Returns a new instance on every call; each holds only the application context.
	 */
	public static LoadDataManager getInstance(Context context) {
		return new LoadDataManager(context);
	}

	/**
	 * fields are name, value pairs in order: ("username", "tom", "points", "5") gives
	 * username=tom&points=5. A null value is sent empty, and values are URL-encoded as UTF-8 while
	 * names are not.
	 */
	private JSONObject post(String path, String... fields) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(Constant.URL_IP + path).openConnection();
			// Allows ten seconds to connect and fifteen to read; a timeout throws and becomes a
			// null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP status 400 and above, so an error reply also yields
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The whole body must be one JSON object; anything else throws and returns null.
			return new JSONObject(bos.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every path, including after the returns above, and releases the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the code and msg fields that all replies share. A missing key becomes 0 or the empty
	 * string through optInt and optString, so a reply without a code is not treated as success.
	 */
	private <T extends JsonResultBean> T fill(T bean, JSONObject json) {
		bean.setCode(json.optInt("code"));
		bean.setMsg(json.optString("msg"));
		return bean;
	}

	private UserBean user(JSONObject json) {
		if (json == null) {
			return null;
		}
		UserBean bean = fill(new UserBean(), json);
		bean.setUsername(json.optString("username"));
		bean.setPoints(json.optInt("points"));
		return bean;
	}

	public UserBean getLoginBean(String username, String pwdMd5) {
		return user(post("/user/login", "username", username, "password", pwdMd5));
	}

	public UserBean getRegisterBean(String username, String pwdMd5) {
		return user(post("/user/register", "username", username, "password", pwdMd5));
	}

	public JsonResultBean getModifyBean(String oldMd5, String newMd5) {
		// The account comes from preferences, not from a parameter.
		String username = PrefUtil.getUsername(mContext);
		JSONObject json = post("/user/modify", "username", username, "oldPassword", oldMd5, "newPassword", newMd5);
		if (json == null) {
			return null;
		}
		JsonResultBean bean = fill(new JsonResultBean(), json);
		// The new hash is stored locally only after the server accepts it, which keeps preferences
		// and the user-info file in step with the server.
		if (bean.getCode() == 1) {
			PrefUtil.savePassword(mContext, newMd5);
			CommonUtil.saveUserInfoToFile(username, newMd5);
		}
		return bean;
	}

	public QueryPointBean getQueryPointBean() {
		// Authenticates with the MD5 hash stored at login.
		JSONObject json = post("/point/query", "username", PrefUtil.getUsername(mContext), "password", PrefUtil.getPassword(mContext));
		if (json == null) {
			return null;
		}
		QueryPointBean bean = fill(new QueryPointBean(), json);
		bean.setCountPoints(json.optInt("countPoints"));
		return bean;
	}

	public ChangePointBean getSpendPointBean(int points) {
		// points is sent as a decimal string, and countPoints is read back from the reply.
		JSONObject json = post("/point/spend", "username", PrefUtil.getUsername(mContext), "password", PrefUtil.getPassword(mContext), "points", String.valueOf(points));
		if (json == null) {
			return null;
		}
		ChangePointBean bean = fill(new ChangePointBean(), json);
		bean.setCountPoints(json.optInt("countPoints"));
		return bean;
	}

	public VersionBean getVersionBean() {
		// Sends no form fields, so the body is empty.
		JSONObject json = post("/version");
		if (json == null) {
			return null;
		}
		VersionBean bean = fill(new VersionBean(), json);
		bean.setVersionCode(json.optInt("versionCode"));
		bean.setVersionName(json.optString("versionName"));
		bean.setUrl(json.optString("url"));
		bean.setContent(json.optString("content"));
		return bean;
	}

	public JsonResultBean getPayOrderBean(int points) {
		// Unlike the other point calls, this one sends no password; only code and msg are read
		// from the reply.
		JSONObject json = post("/pay/order", "username", PrefUtil.getUsername(mContext), "points", String.valueOf(points));
		return json == null ? null : fill(new JsonResultBean(), json);
	}
}
