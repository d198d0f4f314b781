/*
 * Static network helpers that log failures instead of throwing. getCatagories POSTs the form field
 * req=CATEGORIES to the fetch script with Apache HttpClient and returns the whole response body as
 * one string, or null after any exception. getRssFeed opens a GET connection to the given address
 * and returns its input stream, or null when connecting or reading fails. Callers must therefore
 * be ready for a null result from either method.
 */
package com.gardatec.selenagomezwallpapers.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
	
	private static final String SERVER_ADDRESS 	= "http://wallpapers.example/blog/fetch.php";
	private static final String CATEGORIES 		= "3255";
	private static final String TAG				= "HttpHelper";
	
	public static String getCatagories(){
		
	    HttpClient httpClient 	= new DefaultHttpClient();
	    HttpPost httppost 		= new HttpPost(SERVER_ADDRESS);
	    String retString		= null;
	    try {
	    	
	        // The form body is URL-encoded as the single pair req=CATEGORIES.
	        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
	        nameValuePair.add(new BasicNameValuePair("req", CATEGORIES));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
	        HttpResponse response = httpClient.execute(httppost);
	        // readLine strips line breaks, so the returned string has the body's lines joined with
	        // no separator.
	        retString = inputStreamToString(response.getEntity().getContent()).toString();


	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	        Log.w(TAG, "Error in protocol.", e);

	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.w(TAG, "I/O error while retrieving catagories.", e);

	    } catch (Exception e) {
	    	e.printStackTrace();
	        Log.w(TAG, "Error while retrieving catagories.", e);

	    } finally {
	    	// Runs on success and failure alike, releasing the client's connections after the body
	    	// has been read into the string.
	    	httpClient.getConnectionManager().shutdown();
	    }
		
		return retString;
	}
	/**
	 * On a read error the text read so far is returned; the stream is not closed here.
	 */
	private static StringBuilder inputStreamToString(InputStream is) {
	    String line = "";
	    StringBuilder total = new StringBuilder();

	    // Wrap a BufferedReader around the InputStream
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	    // Read response until the end
	    try {
			while ((line = rd.readLine()) != null) { 
			    total.append(line); 
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "Error while parsing from inputStream to string.");
		}
	    
	    // Return full string
	    return total;
	}
	public static InputStream getRssFeed(String rssFeedAddress) {

		HttpURLConnection 	conn	= null;
	    InputStream 		stream	= null;
	    try {

	        URL url = new URL(rssFeedAddress);
	        conn = (HttpURLConnection)url.openConnection();
	        // Up to 15 seconds to connect and 10 seconds per read before an exception ends the
	        // request.
	        conn.setReadTimeout(10000); //milliseconds
	        conn.setConnectTimeout(15000); // milliseconds
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        // Starts the query
	        conn.connect();
	        // An HTTP status of 400 or above makes getInputStream throw, so such responses also
	        // end in a null return.
	        stream = conn.getInputStream();
	    } catch (IOException e) {
	        Log.w(TAG, "I/O error while retriving bitmap from ", e);
	    } catch (IllegalStateException e) {
	        Log.w(TAG, "Incorrect url: ", e);
	    } catch (Exception e) {
	        Log.w(TAG, "Error while retrivnig bitmap from ", e);
	    }
	    // the connection stays open so the caller can read the returned stream
	    return stream;
	}
}
