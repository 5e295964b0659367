/*
 * Sends payment requests from HandMachine events to the per-channel payment classes and turns
 * their result Messages into dialogs and IapResponse calls. init registers five listeners, and
 * each casts the event data to a String and calls the matching start method. Every start method
 * passes the shared mHandler to its channel class's getInstance, so all results come back here.
 * The no-argument Handler binds to the Looper of the thread that first calls instance(), so that
 * thread must have a Looper.
 */
package com.lanveria.iap.smspay;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.common.BaseDialog;
import com.lanveria.common.Log;
import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.lordland.mini.HandMachine;
import com.lanveria.util.UtilTool;

public class SmsPay {

    /**
     * Values of Message.what shared with the channel classes; FMMPay sends only FIALE, CANCEL and
     * REPORT.
     */
    public static final int SMS_PAY_SUCC = 1;
    public static final int SMS_PAY_FIALE = 2;
    public static final int SMS_PAY_CANCEL = 3;
    public static final int SMS_PAY_NOSUPPORT = 4;
    public static final int SMS_PAY_REPORT = 5;
    public static final int SMS_PAY_TIMEOUT = 6;

    private static SmsPay mInstance = null;
    /**
     * These hold the values from the last handled message and are overwritten by each one.
     */
    private String orderid;
    private int pmode;
    private int proom;
    private String pPhone;

    public static SmsPay instance() {
        if (mInstance == null) {
            mInstance = new SmsPay();
        }
        return mInstance;
    }

    /**
     * Returns true when the major part of Build.VERSION.RELEASE is below 6. For example, "5.1.1"
     * gives 5.0 and true, "10" gives false, and ".5" parses whole as 0.5 and gives true. A value
     * that does not parse, such as "", is caught and gives false.
     */
    public boolean getAndoirdVersion() {
        boolean isLast = false;
        String version = Build.VERSION.RELEASE;
        Log.i("lanveria", "version == " + version);
        Float versionFlt = 0.0f;
        int index = 0;

        try {
            if (version.contains(".")) {
                index = version.indexOf(".");
                if (index > 0) {
                    // Only the text before the first dot is parsed, so "6.0.1" is compared as 6.0.
                    versionFlt = Float.parseFloat(version.substring(0, index));
                } else {
                    versionFlt = Float.parseFloat(version);
                }
            } else {
                versionFlt = Float.parseFloat(version);
            }
            if (versionFlt < 6.0f) {
                isLast = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLast;
    }

    /**
     * Events on these five keys reach a payment class only after init has run; startMobilePay is
     * not registered here.
     */
    public void init() {
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_FMM_PAY, new HandMachine.EventFunc() {

            @Override
            public void run(Object data) {
                startFMMPay((String) data);
            }
        });
        HandMachine.getHandMachine().addEventListener(
                HandMachine.HANDLER_LUOMA_PAY, new HandMachine.EventFunc() {

                    @Override
                    public void run(Object data) {
                        startLuomaPay((String) data);
                    }
                });
        HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_TELE_LUOMA_PAY,
                new HandMachine.EventFunc() {

                    @Override
                    public void run(Object data) {
                        startTeleLuamaPay((String) data);
                    }
                });
        HandMachine.getHandMachine().addEventListener(
                HandMachine.HANDLER_LIANTONG_LUOMA_PAY, new HandMachine.EventFunc() {

                    @Override
                    public void run(Object data) {
                        startLiantongLuamaPay((String) data);
                    }
                });
        HandMachine.getHandMachine().addEventListener(
                HandMachine.HANDLER_LIANTONG_LUOMA_PAY2, new HandMachine.EventFunc() {

                    @Override
                    public void run(Object data) {
                        startLiantongLuamaPay2((String) data);
                    }
                });
    }

    /**
     * 发起FMM计费
     */
    public void startFMMPay(String data) {
        FMMPay.getInstance(mHandler).startPay(data);
    }

    /**
     * 发起联通螺玛计费
     */
    public void startLiantongLuamaPay(String data) {
        LiantongLuomaPay.getInstance(mHandler).startPay(data);
    }

    /**
     * 发起联通螺玛计费2
     */
    public void startLiantongLuamaPay2(String data) {
        LiantongLuomaPay2.getInstance(mHandler).startPay(data);
    }

    /**
     * 发起螺玛计费
     */
    public void startLuomaPay(String data) {
        LuomaPay.getInstance(mHandler).startPay(data);
    }

    /**
     * 发起移动支付计费
     */
    public void startMobilePay(String data) {
        MobilePay.getInstance(mHandler).startPay(data);
    }

    /**
     * 发起电信螺玛计费
     */
    public void startTeleLuamaPay(String data) {
        TeleLuomaPay.getInstance(mHandler).startPay(data);
    }

    private Bundle bundle;

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The savePayInfo result is passed on as 1 or 0, and the success dialog appears
                // only when proom is 1.
                case SMS_PAY_SUCC:// 计费成功
                    bundle = msg.getData();
                    orderid = bundle.getString("orderid");
                    pmode = bundle.getInt("pmode");
                    proom = bundle.getInt("proom");
                    boolean isStoreSuccess = IapResponse.instance()
                            .savePayInfo(0, orderid);
                    IapResponse.instance().onPayResponse("P", orderid, "",
                            isStoreSuccess ? 1 : 0, pmode);
                    if (proom == 1) {
                        BaseDialog.showMessage(UtilTool
                                .getMsg(AppGame.GetString("pay_success")));
                    }
                    break;
                // The failure dialog is shown whatever proom is, and pmsg is null when the sender
                // set no "msg", as with FMMPay's data-less failure messages.
                case SMS_PAY_FIALE:// 计费失败
                    bundle = msg.getData();
                    orderid = bundle.getString("orderid");
                    pmode = bundle.getInt("pmode");
                    proom = bundle.getInt("proom");
                    String pmsg = bundle.getString("msg");
                    String payFailMsg = UtilTool.getMsg(AppGame
                            .GetString("pay_fail"));
                    BaseDialog.showMessage(payFailMsg);
                    IapResponse.instance().onPayResponseFail("F", orderid,
                            pmode, pmsg);
                    break;
                case SMS_PAY_CANCEL:// 短信还没有发送，用户取消了计费
                    bundle = msg.getData();
                    orderid = bundle.getString("orderid");
                    pmode = bundle.getInt("pmode");
                    proom = bundle.getInt("proom");
                    BaseDialog.showMessage(UtilTool.getMsg(AppGame
                            .GetString("pay_calcel")));
                    IapResponse.instance().onPayResponseCancel("C", orderid,
                            pmode);
                    break;
                // No bundle is read, so the order fields keep their values from the previous
                // message.
                case SMS_PAY_NOSUPPORT:
                    BaseDialog.showMessage(UtilTool.getMsg(AppGame
                            .GetString("pay_nonsupport")));
                    IapResponse.instance().onPayResponseFail();
                    break;
                // Handled like SMS_PAY_SUCC, except that pPhone is appended to the report dialog
                // and falls back to a fixed number when the bundle lacks it.
                case SMS_PAY_REPORT://回调走这里
                    bundle = msg.getData();
                    orderid = bundle.getString("orderid");
                    pmode = bundle.getInt("pmode");
                    pPhone = bundle.getString("pPhone");
                    proom = bundle.getInt("proom");
                    if (pPhone == null) {
                        pPhone = "400-000-0000";
                    }
                    boolean success = IapResponse.instance()
                            .savePayInfo(0, orderid);
                    IapResponse.instance().onPayResponse("P", orderid, "",
                            success ? 1 : 0, pmode);
                    if (proom == 1) {
                        BaseDialog.showReportMessage(UtilTool
                                .getMsg(AppGame.GetString("send_sms_success"))
                                + pPhone);
                    }
                    break;
                // The timeout text is looked up once for the failure report and again for the
                // dialog; both use the same resource key.
                case SMS_PAY_TIMEOUT:
                    bundle = msg.getData();
                    orderid = bundle.getString("orderid");
                    pmode = bundle.getInt("pmode");
                    proom = bundle.getInt("proom");
                    pmsg = UtilTool.getMsg(AppGame
                            .GetString("pay_send_sms_timeout"));
                    BaseDialog.showMessage(UtilTool.getMsg(AppGame
                            .GetString("pay_send_sms_timeout")));
                    IapResponse.instance().onPayResponseFail("F", orderid,
                            pmode, pmsg);
                    break;
            }
        }
    };

}
