/*
 * Posts a JSON string to a URL with the Apache HTTP client and returns the reply as text. It
 * returns the body for status 200, the text "Server Error" for any other status, and null when the
 * request throws or a 200 reply has no entity. A new client is built for each call and shut down
 * before returning.
 */
package com.draravex.oneact.common;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class HttpClient {

	public static String callHttpService(String urlPattern, String jsonDataStr){

		Log.d("info", " HttpClient callHttpsService ");

		String responseString = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {

			HttpPost httpPost = new HttpPost(urlPattern);
			System.out.println(httpclient.getHttpRequestRetryHandler());

			StringEntity se = new StringEntity(jsonDataStr);

			se.setContentType(new BasicHeader("Content-Type",
					"application/json"));
			httpPost.setEntity(se);

			Log.d("info", "callHttpsService executing request "+ httpPost.getRequestLine());
			Log.d("info", "callHttpsService executing getParams "+ httpPost.getParams());

			HttpResponse response = httpclient.execute(httpPost);
			// Only an exact 200 counts as success. For example, a 201 or 404 reply both produce
			// "Server Error".
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				// If response is not null
				if (entity != null) {
					responseString = EntityUtils.toString(entity);
					Log.d("info", "callHttpsService executing request response"+ responseString);
				}
			}else{
				responseString = "Server Error";
			}
			
		} catch (Exception e) {
			// The exception is only printed, so the caller sees a null result instead of an
			// exception.
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the connections of the client built for this call
			// are always released.
			httpclient.getConnectionManager().shutdown();
		}
		
		return responseString;
	}


}
