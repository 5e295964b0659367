/*
 * Application class that installs MultiDex and, only in the process named after the package,
 * clears out cached files. Whenever the installed versionCode differs from the one recorded in
 * shared preferences, it deletes files in the files directory that start with one of three fixed
 * name prefixes.
 */
package com.lanveria.lordland.mini;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.lanveria.common.Log;
import com.lanveria.godsdk.core.MutiUnipayApplication;

import java.io.File;
import java.util.List;

public class GameApplication extends MutiUnipayApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached, so that classes in secondary dex
		// files can be loaded.
		MultiDex.install(this);  
	}
	
	/**
	 * Returns true when the major Android release, taken from the text before the first dot, is
	 * below 6. For example, "5.1.1" gives 5 and returns true, while "10" gives 10 and returns
	 * false. An unparsable release is logged and returns false.
	 */
	public boolean getAndoirdVersion(){
		String version=Build.VERSION.RELEASE;
		Log.d("lanveria","GameApplication getAndoirdVersion version == " +version);
		Float result=0f;
		try {
			if(version.contains(".")){
				int index=version.indexOf(".");
				if(index>0){
					result=Float.parseFloat(version.substring(0, index));
				}else{
					result=Float.parseFloat(version);
				}
			}else{
				result=Float.parseFloat(version);
			}
			if(result<6.0){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	

	
    @Override
    public boolean isUniPayMainProcess(){
      String packageName=this.getPackageName(); 
      int currentPid=android.os.Process.myPid();        
      ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> lap=am.getRunningAppProcesses();
      String curProcessName="";
      for (ActivityManager.RunningAppProcessInfo app : lap) {
          // If no running process matches this pid, the name stays empty and the method returns
          // false.
          if (app.pid == currentPid) {
        	  curProcessName=app.processName;
        	  break;
          }    	
      }
      Log.d("lanveria","-----GameApplication isUniPayMainProcess currentPid="+currentPid+"  curProcessName="+curProcessName);
      return packageName.equals(curProcessName) ;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(isUniPayMainProcess()){   	
			Log.i("lanveria", "--------GameApplication：onCreate----start----");
			SharedPreferences share = getSharedPreferences("CmccLib", MODE_PRIVATE);
			int version = share.getInt("LAST_VERSION", 0);
			PackageInfo info = null;
			try {
				info = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Log.d("lanveria", "--------GameApplication：onDeleteCmccLib1 = " + version);
			Log.d("lanveria", "--------GameApplication：onDeleteCmccLib1 = "+ info.versionCode);
			// LAST_VERSION defaults to 0, so the first run also cleans up. The new versionCode is
			// stored only after deletion, so the cleanup happens once per version change.
			if (version != info.versionCode) {
				File[] files = getFilesDir().listFiles();
				if (files != null) {
					for (File file : files)
						if (file.isFile()) {
							if (file.getName().startsWith("AndGame.Sdk"))
								file.delete();
							else if (file.getName().startsWith("libegmpp"))
								file.delete();
							else if (file.getName().startsWith("Android.Sdk.Res")) {
								file.delete();
							}
						}
				}
				share.edit().putInt("LAST_VERSION", info.versionCode).commit();

			}
		}
	}
	
}
