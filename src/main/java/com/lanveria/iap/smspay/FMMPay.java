/*
 * Runs one SMS purchase: startPay reads the order from a JSON string into the shared fields, pay
 * posts an XML subscription request to the billing server and pulls SendNumber and SendContent out
 * of the reply, and sendSMS sends that text through SmsUtil. Each outcome reaches the Handler
 * given to the first getInstance call as a Message whose what is one of the SmsPay result codes.
 * The SMS callbacks read orderid, pmode, proom and pPhone as the latest startPay left them, and
 * cancel and failure clear orderid after reporting, as does success when it reports.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.lanveria.engine.made.AppActivity;
import com.lanveria.iap.IapResponse;
import com.lanveria.lordland.mini.AppGame;
import com.lanveria.util.SimUtil;
import com.lanveria.util.SmsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FMMPay {
    protected static final String SMS_SUCCESS_ACTION = "com.lanveria.payment.pay.woqin.sms_success";
    private static FMMPay instance;
    /**
     * pay always posts to this endpoint; the field is static and not final, so an assignment
     * elsewhere changes it for every later request.
     */
    protected static String httpurl = "http://fmm.mmarket.com:9999/cssp/fmmcsspchannel?method=ChannelSubscribe";
    private Handler mHandler;
    public Activity mActivity = null;
    public String orderid;
    public int pmode;
    public int proom;
    private String pPhone;

    public FMMPay(Handler handler) {
        this.mHandler = handler;
        // The activity is captured once at construction and is the context later given to
        // SmsUtil.sendSms.
        this.mActivity = AppActivity.getInstance();
    }

    /**
     * Only the first call creates the instance, so the handler passed on later calls is ignored;
     * SmsPay always passes its one mHandler.
     */
    public static FMMPay getInstance(Handler handler) {
        if (instance == null) {
            instance = new FMMPay(handler);
        }

        return instance;
    }

    /**
     * Posts body as UTF-8 and returns the whole reply, with each line ended by "\n". It returns ""
     * on a malformed URL or on any IOException, including a 10 s connect or read timeout. The
     * finally block disconnects even when the loop returns.
     */
    public static String sendHttp(String body, String url) {
        StringBuffer buffer = new StringBuffer();
        String result = "";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("content-type",
                    "text/xml;charset=UTF-8");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.getOutputStream().write(
                    body.getBytes("UTF-8"));
            connection.getOutputStream().flush();
            // Closing the output stream finishes the request body before getInputStream waits for
            // the reply.
            connection.getOutputStream().close();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    connection.getInputStream(), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    bufferedReader.close();
                    result = buffer.toString();
                    return result;
                }
                // readLine drops line terminators, so each line gets "\n" back; a reply "a\r\nb"
                // becomes "a\nb\n".
                buffer.append(line + "\n");
            }
        } catch (MalformedURLException e) {
            return result;
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * extData is the order id from startPay, and serviceId is its consumeCode; device details are
     * read here on every call.
     */
    public void pay(String extData, String serviceId,
                    String price, String channelId, String packageId) {
        String versionName = AppGame.versionName;
        String model = Build.MODEL;
        String imsi = SimUtil.getSimOperator();
        String imei = SimUtil.getDeviceId();
        // Field values are concatenated straight into the element bodies in a fixed order:
        // Version, PutChannelID, Imsi, Imei, PackageId, ServiceID, Price, UA, ExtData.
        String request = " <?xml version='1.0' encoding='UTF-8'?><request><body><Version>"
                + versionName
                + "</Version>"
                + "<PutChannelID>"
                + channelId
                + "</PutChannelID>"
                + "<Imsi>"
                + imsi
                + "</Imsi>"
                + "<Imei>"
                + imei
                + "</Imei>"
                + "<PackageId>"
                + packageId
                + "</PackageId>"
                + "<ServiceID>"
                + serviceId
                + "</ServiceID>"
                + "<Price>"
                + price
                + "</Price>"
                + "<UA>"
                + model
                + "</UA>"
                + "<ExtData>"
                + extData
                + "</ExtData></body></request>";
        String response = sendHttp(request, httpurl);
        // An empty result covers both a network failure and an empty reply. This message carries
        // no data, so SmsPay's handler reads a null orderid and zero pmode and proom.
        if ((response == null) || (response.equals(""))) {
            this.mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
            return;
        }

        String sendContent = "";
        String sendNumber = "";
        try {
            // Walks every parse event; at a SendNumber or SendContent start tag, nextText reads
            // its text, and a later tag of the same name overwrites the earlier value. A parse
            // error is only printed, and whatever was read before it is kept.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(response));
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                switch (eventType) {
                    default:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("SendNumber".equals(name)) {
                            sendNumber = parser.nextText();
                        }

                        if ("SendContent".equals(name)) {
                            sendContent = parser.nextText();
                        }
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SMS goes out only when both values are non-empty; a reply missing either tag counts
        // as a failure.
        if ((sendNumber != null) && (!sendNumber.equals(""))
                && (sendContent != null) && (!sendContent.equals(""))) {
            sendSMS(sendContent, sendNumber);
        } else {
            this.mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
        }
    }

    /**
     * The three callbacks map onto CANCEL, FIALE and REPORT. onPayRequestSend is called once
     * sendSms returns, whichever callback later fires.
     */
    public void sendSMS(String content, String number) {
        SmsUtil.sendSms(this.mActivity, number, content,
                new SmsUtil.SendSmsCallBack() {
                    // Reports the cancel with the current order data, then clears orderid so a
                    // stale order is not reported again.
                    public void sendCancel() {
                        Message message = new Message();
                        message.what = SmsPay.SMS_PAY_CANCEL;
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderid);
                        bundle.putInt("pmode", pmode);
                        bundle.putInt("proom", proom);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        orderid = null;
                    }

                    // Adds msg "pay_fail", which SmsPay's handler passes on to onPayResponseFail.
                    public void sendFailed() {
                        Message message = new Message();
                        message.what = SmsPay.SMS_PAY_FIALE;
                        Bundle bundle = new Bundle();
                        bundle.putString("orderid", orderid);
                        bundle.putInt("pmode", pmode);
                        bundle.putInt("proom", proom);
                        bundle.putString("msg", "pay_fail");
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                        orderid = null;
                    }

                    // Success is reported as SMS_PAY_REPORT, not SMS_PAY_SUCC. The orderid check
                    // means that once the order has been reported and cleared, a repeated success
                    // callback sends nothing.
                    public void sendSuccesfully() {
                        if (orderid != null) {
                            Message message = new Message();
                            message.what = SmsPay.SMS_PAY_REPORT;
                            Bundle bundle = new Bundle();
                            bundle.putString("orderid", orderid);
                            bundle.putInt("pmode", pmode);
                            bundle.putInt("proom", proom);
                            // If pPhone was never set, a fixed fallback number is used so the
                            // report dialog always has a number to append.
                            if (pPhone == null) {
                                pPhone = "400-000-0000";
                            }
                            bundle.putString("pPhone", pPhone);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            orderid = null;
                        }
                    }
                });
        IapResponse.instance().onPayRequestSend();
    }

    /**
     * Every key is required: getInt and getString throw on a missing key or wrong type, and the
     * catch turns that into a failure message. Price may be empty, but porder, consumeCode,
     * pChannel and pPackegeId must be non-empty. The fields are stored before validation, so the
     * later callbacks see them.
     */
    public void startPay(String data) {
        System.out.println("data =" + data);
        try {
            JSONObject json = new JSONObject(data);
            this.pmode = json.getInt("pmode");
            this.proom = json.getInt("proom");
            this.orderid = json.getString("porder");
            this.pPhone = json.getString("pPhone");
            String consumeCode = json.getString("consumeCode");
            String price = json.getString("pPrice");
            String channel = json.getString("pChannel");
            String packageId = json.getString("pPackegeId");
            if ((this.orderid == null) || (this.orderid.equals(""))
                    || (consumeCode == null) || (consumeCode.equals(""))
                    || (channel == null) || (channel.equals("")) || (packageId == null)
                    || (packageId.equals(""))) {
                this.mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
            } else {
                pay(this.orderid, consumeCode, price, channel, packageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.mHandler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
        }
    }
}
