/*
 * Sends GET and POST requests through one shared asynchronous client and hands each response to a
 * JsonHttpResponseHandler. The get and post methods append the given path or query to Config.IPIP,
 * or use Config.IPIP alone. javaGet targets Config.JAVAIP, and getFromOut and postOut send to a
 * full URL unchanged.
 */
package com.garrevo.app.android.yiyuangou;

import com.garrevo.app.android.yiyuangou.common.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpGetClient {
    public static AsyncHttpClient client=new AsyncHttpClient();
    public static void get(String url,RequestParams params,JsonHttpResponseHandler res){
    	// Plain concatenation adds no separator, so callers pass text such as
    	// "?flag=getrecommentpic".
    	client.get(Config.IPIP+url, params, res);
    }
    public static void get(String url,JsonHttpResponseHandler res){
    	client.get(Config.IPIP+url, res);
    }
    public static void get(JsonHttpResponseHandler res){
    	client.get(Config.IPIP, res);
    }
    public static void post(String url,RequestParams params,JsonHttpResponseHandler res){
    	client.post(Config.IPIP+url, params, res);
    }
    public static void post(String url,JsonHttpResponseHandler res){
    	client.post(Config.IPIP+url, res);
    }
    public static void post(JsonHttpResponseHandler res){
    	client.post(Config.IPIP, res);
    }
    public static void javaGet(RequestParams params,JsonHttpResponseHandler res){
    	client.get(Config.JAVAIP,params, res);
    }
    public static void getFromOut(String url,JsonHttpResponseHandler res){
    	client.get(url, res);
    }
    public static void postOut(String url,JsonHttpResponseHandler res){
    	client.post(url, res);
    }
    public static void postOut(String url,RequestParams params,JsonHttpResponseHandler res){
    	client.post(url, params, res);
    }
}
