/*
 * Extends the Baidu SDK's BDGameApplication so application start runs its onCreate first, then
 * logs a startup line.
 */
package com.belnerel.gamesdk;

import android.util.Log;

import com.baidu.gamesdk.BDGameApplication;

public class BaiDuSDKApplication extends BDGameApplication{
	private String Tag = "bosssdk";
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(Tag,"BaiDuSDKApplication onCreate");
    }
	
}
