/*
 * Sends one request over a fresh HTTP client whose timeouts come from the request, decrypts the
 * UTF-8 body with DesCipher, and hands it to the request as a Response; the outcome becomes a
 * ResultCode.
 */
package com.doodlemobile.gamecenter.net;

import com.doodlemobile.gamecenter.query.BaseRequest;
import com.doodlemobile.gamecenter.query.DesCipher;
import com.doodlemobile.gamecenter.query.Response;
import com.doodlemobile.gamecenter.query.ResultCode;
import com.doodlemobile.gamecenter.util.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class RequestExecutor {

	public static int execute(BaseRequest request) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, request.getConnectTimeout());
		HttpConnectionParams.setSoTimeout(params, request.getReadTimeout());
		HttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request.createRequest());
			String body = EntityUtils.toString(response.getEntity(), "utf-8");
			// SUCCESS only when the request's handler returns true; false falls through to
			// FAILURE.
			if (request.handleResponse(new Response(DesCipher.decrypt(body).getBytes()))) {
				return ResultCode.SUCCESS;
			}
		} catch (IOException e) {
			Logger.warn(request.getName() + " network error: " + e);
			return ResultCode.NETWORK_UNAVAILABLE;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path so each call's client releases its connections.
			client.getConnectionManager().shutdown();
		}
		return ResultCode.FAILURE;
	}
}
