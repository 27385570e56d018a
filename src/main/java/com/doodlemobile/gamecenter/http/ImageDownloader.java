/*
 * Downloads a URL's body into memory with a one-off HTTP client, returning the bytes only for a
 * 200 response and null for any other status or any exception. The query string is parsed and
 * re-encoded as UTF-8 before the GET is sent, and the client's connection manager is shut down on
 * every exit path.
 */
package com.doodlemobile.gamecenter.http;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class ImageDownloader {
    public static byte[] fetchBytes(String url) {
        HttpClient client = null;
        try {
            HttpParams params = new BasicHttpParams();
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            client = new DefaultHttpClient();
            URI urlWithExtraParameters = new URI(url);
            parameters.addAll(URLEncodedUtils.parse(urlWithExtraParameters, "UTF-8"));
            // Rebuilds the URI from scheme, host, port and path plus the re-encoded query; the
            // fragment is passed as null, so any fragment in the input is dropped.
            urlWithExtraParameters = URIUtils.createURI(urlWithExtraParameters.getScheme(), 
                                                        urlWithExtraParameters.getHost(), 
                                                        urlWithExtraParameters.getPort(), 
                                                        urlWithExtraParameters.getPath(), 
                                                        URLEncodedUtils.format(parameters, "UTF-8"), 
                                                        null);

            HttpGet get = new HttpGet(urlWithExtraParameters);
            HttpResponse response = client.execute(get);

            // Catch HTTP errors.
            int code = response.getStatusLine().getStatusCode();
          
            if (code != 200) {
                // Aborting releases the connection without reading the unwanted body.
                get.abort();
                return null;
            }
            return EntityUtils.toByteArray(response.getEntity());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the return value is computed, so a successful body has already been
            // copied into the array before the connection manager closes.
            if (client != null) {
                client.getConnectionManager().shutdown(); 
            }
        }
        
        return null;
    }
}
