/*
 * Main game activity, built on AppGame. onCreate sets default product, project and platform names
 * before the base class's onCreate runs. It then registers a receiver for media mount changes,
 * restores Utility state and initialises the SDK helper, and initAppinfo may then replace the
 * defaults from the channel symbol. For text layout, resetPaint builds a Paint for a font and
 * size, and getTextBounds measures a string with it, shortening the string to fit a width and
 * leaving the shown text in Dict. Saved state goes to Utility and LuaCallManager, and the receiver
 * is unregistered in onDestroy.
 */
package com.lanveria.lordland.mini;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.engine.made.Dict;
import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.net.gz.GZUtil;
import com.lanveria.thirdpart.Guset;
import com.lanveria.thirdpart.PhoneNum;
import com.lanveria.thirdpart.umen.Umen;
import com.lanveria.util.SDUtil;

public class Game extends AppGame {
     /**
      * Created and registered in onCreate and unregistered in onDestroy, so it is null until
      * onCreate runs.
      */
     public BroadcastReceiver mReceiver;
     public static Rect getTextBounds(String text, String fontName, int size,int maxWidth)
     {
          Paint paint = resetPaint(fontName, size);
          Rect bounds = new Rect();
          paint.getTextBounds(text, 0, text.length(), bounds);
          // Text whose width is at or over maxWidth is cut to the character count that breakText
          // fits into maxWidth. Then "..." is appended and the bounds are measured again for that
          // string. For example, if 12 characters fit, the result is the first 12 characters plus
          // "...". In both branches the shown string is stored under getTextBounds/string for the
          // caller to read.
          if(bounds.width()>=maxWidth){
        	  int count=paint.breakText(text, true, maxWidth, null);
        	  text=text.substring(0, count)+"...";
        	  paint.getTextBounds(text, 0, text.length(), bounds);
        	  Dict.setString("getTextBounds", "string", text);
          }else{
        	  Dict.setString("getTextBounds", "string", text);
          }
          return bounds;
     }
     
     private void initAppinfo() {
		String symbol = GodSDKHelper.getInstance().getChannelSymbol(this);
		if(!TextUtils.isEmpty(symbol)){
    		symbol=symbol.trim();
    		// A symbol with dashes is used only when it splits into exactly three parts: platform,
    		// app ID and key, with the key lowercased. Any other part count leaves targetPlatform
    		// as it was. A symbol without dashes is taken as the platform itself. For any
    		// non-empty symbol, productName becomes "ddz3_android_" plus the platform.
    		if(symbol.contains("-")){
    			String[] parts=symbol.split("-");
    			if(parts.length==3){
    				targetPlatform=parts[0].trim();
    				String appId=parts[1].trim();
    				String secret=parts[2].trim().toLowerCase();
    				AppGame.getInstance().setAppID(appId);
    				AppGame.getInstance().setAppKEY(secret);
    			}
    		}else{
    			targetPlatform=symbol;
    		}
    		productName="ddz3_android_"+targetPlatform;
    		projectName="ddz3";
		}
	}
     
     public static Paint resetPaint(String fontName, int size)
     {
          Paint paint = new Paint();
          paint.reset();
          paint.setColor(Color.WHITE);
          paint.setTextAlign(Align.LEFT);
          paint.setTextSize(size);
          paint.setAntiAlias(true);

          // Only names ending in .ttf are loaded, from the assets fonts folder. Any other name, or
          // an empty or null one, keeps the default typeface.
          if (null != fontName && fontName.length() > 0)
          {
               if (fontName.endsWith(".ttf"))
               {
                    Typeface face = Typeface.createFromAsset(AppGame.getInstance().getAssets(), "fonts/" + fontName);
                    if (null != face)
                    {
                         paint.setTypeface(face);
                    }
                    else
                    {
                         paint.setTypeface(null);
                    }
               }
          }
          return paint;
     }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resources and default names are set before super.onCreate so they are already in place
		// while the base class starts up. initAppinfo may overwrite the names later.
		this.SetRes(R.class);
		Log.i(TAG, "--------Game：onCreate----start----");
		productName = "ddz_android_sina_zh";
		projectName = "ddz3";
		targetPlatform = "sina";
		TencentAppId="YOUR_TENCENT_APP_ID";
		OutScreenWidth = -1;
		OutScreenHeight = -1;
		super.onCreate(savedInstanceState);
		mReceiver = new BroadcastReceiver() {
			@Override  
            public void onReceive(Context context, Intent intent) { 
	            String action = intent.getAction();  
	            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))  
	            {    
	                SDUtil.isSDCardExist();  
	            }  
	            else if (action.equals(Intent.ACTION_MEDIA_MOUNTED))   
	            {     
	                SDUtil.isSDCardExist();  
	            }  
            }  
		};
		IntentFilter iFilter = new IntentFilter();   
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);   
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);   
        // Media mount broadcasts carry a file: URI as their data, so the filter needs this scheme
        // to match them.
        iFilter.addDataScheme("file");   
        this.registerReceiver(mReceiver, iFilter); 
        
        if(savedInstanceState!=null){
			Utility.instance.onRestoreInstanceState(savedInstanceState);
        }
		
		// The helper is initialised here, before initAppinfo asks it for the channel symbol.
		GodSDKHelper.getInstance().init();
		initAppinfo();
		
		LuaCallManager.getChannelId();
		
		Log.i(TAG, "--------Game：onCreate----end----");
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "--------Game：onDestroy----start----");
		super.onDestroy();
		this.unregisterReceiver(mReceiver); 
		Log.i(TAG, "--------Game：onDestroy----end----");
	}

	@Override
	protected void onInit() {
		Log.d(TAG, "--------Game：onInit----start----");
		Guset.instance().init();
		PhoneNum.instance().init();
		GZUtil.instance().initGZ();
		super.onInit();
		Log.d(TAG, "--------Game：onInit----end----");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "--------Game：onPause----start----");
		super.onPause();
		Log.d(TAG, "--------Game：onPause----end----");
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "--------Game：onResume----start----");
		Intent intent = this.getIntent();
		String action = intent.getAction();
		// Counts a notification-click event once when the activity's intent carries the START action.
		if (action != null &&action.equals("com.lanveria.lordland.mini.START")) {
			Log.i("bymade", "com.lanveria.lordland.mini.START");
			Umen.event("match_push_on_notify_click");
			// Clearing the action stops later resumes with the same intent from counting the click
			// again.
			intent.setAction(null);
		}
		super.onResume();
		Log.i(TAG, "--------Game：onResume----end----");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        Utility.instance.onSaveInstanceState(outState);     
        LuaCallManager.onSaveInstanceState();
	}
}
