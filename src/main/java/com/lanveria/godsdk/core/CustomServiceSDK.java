/*
 * Plugs a customer-service component into the GodSDK plugin protocol. initSDK copies configuration
 * from the params map into CustomServiceConstants and registers customerServiceCallBack on the
 * LanveriaCustomerServiceManager singleton. Each callback event is flattened into the shared
 * resultMap, tagged with its method name, and forwarded to the CustomServiceChatSDK created in the
 * constructor. getPluginByType hands out that same chat SDK for CUSTOMSERVICE. The lifecycle
 * listener, quit and release do nothing, so the plugin keeps no per-activity state.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.customer.service.main.LanveriaCustomerServiceCallBack;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.HashMap;
import java.util.Map;

public class CustomServiceSDK implements SDKPluginProtocol
{
    /**
     * Reused by every callback: it is cleared and refilled for each event, so the map passed to
     * the chat SDK holds only the latest event's keys and is overwritten by the next event.
     */
    private HashMap<String, Object> resultMap;
    private ActivityLifeCycleListener mActivityLifeCycleListener;
    private CustomServiceChatSDK mChatSDK;
    public LanveriaCustomerServiceManager mCustomerServiceManager;


    public CustomServiceSDK()
    {
        resultMap = new HashMap<>();
        GodSDK.getInstance().getDebugger().i("CustomServiceSDK constructor.");
        // Created here rather than in initSDK so that getPluginByType and the callbacks always
        // find a non-null chat SDK; it receives this plugin as its owner.
        mChatSDK = new CustomServiceChatSDK(this);
        // Every lifecycle hook is empty; the listener exists only so that
        // getActivityLifeCycleListener returns a non-null object.
        mActivityLifeCycleListener = new ActivityLifeCycleListener()
        {

            @Override
            public void onStop(Activity activity)
            {

            }

            @Override
            public void onStart(Activity activity)
            {

            }

            @Override
            public void onResume(Activity activity)
            {

            }

            @Override
            public void onRestart(Activity activity)
            {

            }

            @Override
            public void onRequestPermissionsResult(Activity activity,
                                                   int requestCode, String[] permissions, int[] grantResults)
            {

            }

            @Override
            public void onPause(Activity activity)
            {

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent)
            {

            }

            @Override
            public void onDestroy(Activity activity)
            {

            }

            @Override
            public void onCreate(Activity activity)
            {

            }

            @Override
            public void onActivityResult(Activity activity, int requestCode,
                                         int resultCode, Intent data)
            {

            }
        };
    }

    @Override
    public boolean isQuitRequired()
    {
        // Always false, consistent with the empty quit body.
        return false;
    }

    @Override
    public void quit(Activity activity, SDKListener listener)
    {

    }

    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener()
    {
        return mActivityLifeCycleListener;
    }

    @Override
    public Object getPluginByType(PluginType type) throws Exception
    {
        // SDK yields this plugin, CUSTOMSERVICE yields the chat SDK, and any other type yields
        // null rather than an exception.
        Object obj;
        switch (type)
        {
            case SDK:
                obj = this;
                break;
            case CUSTOMSERVICE:
                obj = this.mChatSDK;
                break;
            default:
                obj = null;
                break;
        }
        return obj;
    }

    @Override
    public boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener)
    {
        GodSDK.getInstance().getDebugger().i("CustomServiceSDK initSDK params: " + params);
        // GAME_ID and SITE_ID have no default and become null when absent, while the remaining
        // keys fall back to defaults.
        CustomServiceConstants.GAME_ID = params.get("GAME_ID");
        CustomServiceConstants.SITE_ID = params.get("SITE_ID");
        CustomServiceConstants.MODEL = params.containsKey("MODEL") ? params.get("MODEL") : "official";
        // Boolean.valueOf is true only for a case-insensitive "true", so an SSL value such as "1"
        // or "yes" turns SSL off, while an absent key keeps it on.
        CustomServiceConstants.SSL = Boolean.valueOf(params.containsKey("SSL") ? params.get("SSL") : "true");
        CustomServiceConstants.ABROAD = Boolean.valueOf(params.containsKey("ABROAD") ? params.get("ABROAD") : "false");
        mCustomerServiceManager = LanveriaCustomerServiceManager.getInstance();
        // Manager events reach mChatSDK only through this callback, which is installed here.
        mCustomerServiceManager.setLanveriaCustomerServiceCallBack(customerServiceCallBack);
        // Success is reported unconditionally: no parameter is validated, and the method always
        // returns true.
        listener.onInitSuccess(CallbackStatus.obtain());
        return true;
    }

    @Override
    public void release(Activity activity)
    {

    }

    /**
     * Each handler logs the event, then rebuilds resultMap with a "method" key naming the event
     * plus the event's arguments. For example, onError(5, "x") forwards {method=onError, code=5,
     * msg="x"}.
     */
    public LanveriaCustomerServiceCallBack customerServiceCallBack = new LanveriaCustomerServiceCallBack()
    {
        @Override
        public void onGetUnreadMsgNum(int num)
        {
            GodSDK.getInstance().getDebugger().i("CustomServiceSDK onGetUnreadMsgNum: " + num);
            resultMap.clear();
            resultMap.put("method", "onGetUnreadMsgNum");
            resultMap.put("num", num);
            mChatSDK.onCallBack(resultMap);
        }

        @Override
        public void onError(int code, String msg)
        {
            GodSDK.getInstance().getDebugger().i("CustomServiceSDK onError,code: " + code + ",msg: " + msg);
            resultMap.clear();
            resultMap.put("method", "onError");
            resultMap.put("code", code);
            resultMap.put("msg", msg);
            mChatSDK.onCallBack(resultMap);
        }

        @Override
        public void onGetDynamicInfo(String info)
        {
            GodSDK.getInstance().getDebugger().i("CustomServiceSDK onGetDynamicInfo: " + info);
            resultMap.clear();
            resultMap.put("method", "onGetDynamicInfo");
            resultMap.put("info", info);
            mChatSDK.onCallBack(resultMap);
        }
    };
}
