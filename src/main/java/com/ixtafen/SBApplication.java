/*
 * Sets up shared networking and analytics when the process starts: onCreate builds one
 * OkHttpClient, wraps it in a Retrofit RestAdapter for the backend, then initializes Flurry
 * logging. Other code reaches the adapter through this application object.
 */
package com.ixtafen;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ixtafen.activities.HomeActivity;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class SBApplication extends MultiDexApplication {

	public RestAdapter restAdapter;
	
	/**
	 * Static and assigned only in onCreate, so it is null until the application has been created.
	 */
	public static OkHttpClient okHttpClient;
	
	public HomeActivity mHomeActivity;
	
	public String isBackground = "1";
	
	@Override
    public void onCreate() {
		super.onCreate();
		
		okHttpClient = new OkHttpClient();
		// 1200000 ms gives a 20-minute read timeout.
		okHttpClient.setReadTimeout(1200000, TimeUnit.MILLISECONDS);
		
		// The endpoint comes from the sb.endpoint system property when set, else a built-in
		// default.
		restAdapter = new RestAdapter.Builder()
						.setLogLevel(RestAdapter.LogLevel.FULL)
						.setEndpoint(System.getProperty("sb.endpoint", "http://backend.example/Service/"))
						.setClient(new OkClient(okHttpClient))
						.setRequestInterceptor(new RequestInterceptor() {
							
							@Override
							public void intercept(RequestInterceptor.RequestFacade request) {
								request.addHeader("Content-Type", "application/json");
							}
						})
						.build();
		
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }


    public void setHomeActivityInstance(HomeActivity mainActivity){
        this.mHomeActivity = mainActivity;
    }

}
