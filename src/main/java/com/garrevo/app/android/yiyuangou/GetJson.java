/*
 * Posts form parameters to a URL and returns the parsed JSON reply, or null. The parameters are
 * sent UTF-8 form-encoded, and the call blocks the calling thread until a reply arrives or a
 * timeout ends it. A 200 reply is parsed as a JSON object and returned only when its "result"
 * member is present and not JSON null. Non-200 replies and connect or protocol failures show a
 * Toast through the given Context, other failures print a stack trace, and every failure path
 * returns null.
 */
package com.garrevo.app.android.yiyuangou;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetJson {

	public JSONObject getJsonObjectByUrl(Context mContext, String url,
			List<NameValuePair> parameters) {
		HttpPost httppost = new HttpPost(url);
		HttpEntity httpentity;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpentity = new UrlEncodedFormEntity(parameters, "utf-8");

			httppost.setEntity(httpentity);
			// The read timeout is 5000 ms and the connect timeout 10000 ms; a connect timeout ends
			// in the Toast below.
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			httpClient.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				try {
					JSONTokener jsonParser = new JSONTokener(strResult);
					// A reply that is not a JSON object fails this cast with ClassCastException,
					// which the outer Exception handler catches.
					JSONObject jsonObject = (JSONObject) jsonParser
							.nextValue();
					// A "result" that is JSON null gives null. A reply without "result" makes get
					// throw JSONException, which is caught below and also ends in null.
					if (jsonObject.get("result") == JSONObject.NULL
							|| jsonObject.isNull("result")) {
						return null;
					} else {
						return jsonObject;
					}
				} catch (JSONException ex) {
					ex.printStackTrace();

				}
			} else {
				Toast.makeText(mContext, "请求错误！", Toast.LENGTH_LONG).show();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_LONG).show();
		} catch (ClientProtocolException e) {
			Toast.makeText(mContext, "连接超时，请稍后再试！", Toast.LENGTH_LONG).show();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the connection, whether or not the reply was read.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

}
