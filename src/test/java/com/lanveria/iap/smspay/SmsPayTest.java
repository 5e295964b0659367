/*
 * Robolectric tests for SMS payment through HandMachine, with a local HTTP server answering the
 * FMM pay request. setUp starts the server, records each request body, replies with answer or not
 * at all when it is null, and points FMMPay.httpurl at it. It also sets telephony values, clears
 * the last sent SMS and launches Game. In the FMM flow the request is posted, a confirm dialog
 * appears, and the positive button sends the SMS the reply names. The sent intent's result then
 * reaches IAPResponseInfo, the record table and Lua.
 */
package com.lanveria.iap.smspay;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.telephony.*;
import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.mini.*;
import com.sun.net.httpserver.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	/**
	 * A synchronized Vector, because the server thread adds bodies while the test thread reads
	 * them.
	 */
	List<String> bodies = new Vector<String>();
	String ok = "<r><SendNumber>10658</SendNumber><SendContent>PAY1</SendContent></r>";
	/**
	 * Volatile, because the test thread changes it between payments while the server thread reads
	 * it.
	 */
	volatile String answer = ok;
	String data = "{pmode:195,proom:1,porder:'o1',pPhone:'400-1',consumeCode:'c1',pPrice:'200',pChannel:'ch',pPackegeId:'pk'}";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.serve(new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				// A null answer leaves the request unanswered, which the timeout test uses to
				// force the failure path.
				if (answer == null) {
					return; // 不再应答
				}
				byte[] b = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		FMMPay.httpurl = TestSupport.url(server) + "/fmm";
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setSimOperator("46000");
		tm.setDeviceId("imei1");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		TestSupport.startGame(new Intent(app, Game.class));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	void pay(int key, String d) {
		HandMachine.getHandMachine().handle(key, d);
		TestSupport.idle();
	}

	/**
	 * Joins result, serial number, pmode and msg with spaces; an empty msg leaves a trailing
	 * space, as in "P o1 195 ".
	 */
	String info() {
		return Dict.getString("IAPResponseInfo", "result") + " " + Dict.getString("IAPResponseInfo", "serialNumber")
				+ " " + Dict.getString("IAPResponseInfo", "pmode") + " " + Dict.getString("IAPResponseInfo", "msg");
	}

	ShadowSmsManager.TextSmsParams sms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	void answerDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestSupport.idle();
	}

	/**
	 * Fires the SMS sent PendingIntent with the given result code, as the platform does once a
	 * message is sent.
	 */
	void sent(int code) throws Exception {
		sms().getSentIntent().send(code);
		TestSupport.idle();
	}

	@Test
	public void fmmPaySendsTheSmsTheServerNamesAndReportsPaid() throws Exception {
		pay(195, data);
		// The request XML must carry the channel, package, consume code, price and order from
		// data, plus the sim operator, device id and device model; no SMS goes out before
		// confirmation.
		assertTrue(bodies.get(0), bodies.get(0).contains("<Version>1.0.0</Version><PutChannelID>ch</PutChannelID>"
				+ "<Imsi>46000</Imsi><Imei>imei1</Imei><PackageId>pk</PackageId><ServiceID>c1</ServiceID>"
				+ "<Price>200</Price><UA>" + Build.MODEL + "</UA><ExtData>o1</ExtData>"));
		assertNull(sms());
		answerDialog(BUTTON_POSITIVE);
		assertEquals("10658 PAY1", sms().getDestinationAddress() + " " + sms().getText());
		// RESULT_OK marks the order paid with report 1 and record pstate 0, and shows a dialog
		// with the success text and the pPhone number.
		sent(Activity.RESULT_OK);
		assertEquals("P o1 195 ", info());
		assertEquals("1 0 o1", Dict.getString("IAPResponseInfo", "report") + " "
				+ Dict.getString("IAPResponseRecord", "pstate") + " " + Dict.getString("IAPResponseRecord", "serialNumber"));
		assertEquals(app.getString(R.string.send_sms_success) + "400-1",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("[NativeEvent.onPayRequestSend, NativeEvent.savaRecord, NativeEvent.onPayResponse]",
				TestSupport.luaCalls().toString());
	}

	@Test
	public void fmmPayCancelledOrNotSent() throws Exception {
		pay(195, data);
		// The negative button cancels with no SMS; a second payment whose SMS fails generically
		// ends as F with msg pay_fail.
		answerDialog(BUTTON_NEGATIVE);
		assertNull(sms());
		assertEquals("C o1 195 ", info());
		assertEquals(app.getString(R.string.pay_calcel), ShadowToast.getTextOfLatestToast());
		pay(195, data);
		answerDialog(BUTTON_POSITIVE);
		sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("F o1 195 pay_fail", info());
		assertEquals(app.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.luaCalls().toString().endsWith("onPayResponseCancel, NativeEvent.onPayRequestSend, "
				+ "NativeEvent.onPayResponseFail]"));
	}

	@Test
	public void fmmPayRefusedSendsNoSms() {
		// Three replies each missing a send number or send content must fail without any SMS.
		for (String a : new String[] { "", "<r><SendContent>PAY1</SendContent></r>", "<r><SendNumber>1</SendNumber></r>" }) {
			answer = a;
			pay(195, data);
		}
		answer = ok;
		// Blanking a required field or dropping pPhone fails before any request, so bodies stays
		// at 3 across all eight failures.
		for (String f : new String[] { "porder:'o1'", "consumeCode:'c1'", "pChannel:'ch'", "pPackegeId:'pk'" }) {
			pay(195, data.replace(f, f.replaceAll("'.*'", "''")));
		}
		pay(195, data.replace("pPhone:'400-1',", ""));
		assertEquals(3, bodies.size());
		assertNull(sms());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof AppStartDialog);
		assertEquals(Collections.nCopies(8, "NativeEvent.onPayResponseFail"), TestSupport.luaCalls());
		assertEquals("F  0 ", info());
	}

	@Test
	public void fmmPayFailsWhenTheServerStopsAnswering() throws Exception {
		// With the server silent, the pay call on its own thread must end within 30 seconds and
		// report one failure.
		answer = null;
		Thread t = new Thread(() -> SmsPay.instance().startFMMPay(data));
		t.start();
		t.join(30000);
		assertFalse(t.isAlive());
		TestSupport.idle();
		assertEquals("[NativeEvent.onPayResponseFail]", TestSupport.luaCalls().toString());
	}

	@Test
	public void otherChannelsAnswerUnpaid() {
		// Keys 196, 214, 216 and 217 go through HandMachine and 0 calls startMobilePay directly;
		// each fails with its own order and pmode k+1, for example "F o214 215 ".
		for (int k : new int[] { 196, 214, 216, 217, 0 }) {
			String d = "{porder:'o" + k + "',pmode:" + (k + 1) + ",proom:1}";
			if (k == 0) {
				SmsPay.instance().startMobilePay(d);
				TestSupport.idle();
			} else {
				pay(k, d);
			}
			assertTrue(info().startsWith("F o" + k + " " + (k + 1) + " "));
		}
		assertEquals(Collections.nCopies(5, "NativeEvent.onPayResponseFail"), TestSupport.luaCalls());
	}

	/**
	 * Posts a message to SmsPay's handler with orderid "h" plus what and pmode what, so
	 * SMS_PAY_SUCC shows as "P h1 1 ".
	 */
	void msg(int what, int proom) {
		Bundle b = new Bundle();
		b.putString("orderid", "h" + what);
		b.putInt("pmode", what);
		b.putInt("proom", proom);
		Message m = SmsPay.instance().mHandler.obtainMessage(what);
		m.setData(b);
		m.sendToTarget();
		TestSupport.idle();
	}

	@Test
	public void handlerOutcomesReachIapResponse() {
		msg(SmsPay.SMS_PAY_SUCC, 1);
		assertEquals("P h1 1 ", info());
		assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
		// Success with proom 0 shows no new toast, so the count stays at 1.
		msg(SmsPay.SMS_PAY_SUCC, 0);
		assertEquals(1, ShadowToast.shownToastCount());
		msg(SmsPay.SMS_PAY_NOSUPPORT, 1);
		assertEquals(app.getString(R.string.pay_nonsupport), ShadowToast.getTextOfLatestToast());
		// The report message also pays and shows the success dialog with the number 400-000-0000,
		// while the timeout message fails with the timeout text as msg and toast.
		msg(SmsPay.SMS_PAY_REPORT, 1);
		assertEquals("P h5 5 ", info());
		assertEquals(app.getString(R.string.send_sms_success) + "400-000-0000",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		msg(SmsPay.SMS_PAY_TIMEOUT, 1);
		String timeout = app.getString(R.string.pay_send_sms_timeout);
		assertEquals("F h6 6 " + timeout, info());
		assertEquals(timeout, ShadowToast.getTextOfLatestToast());
		assertEquals("[NativeEvent.savaRecord, NativeEvent.onPayResponse, NativeEvent.savaRecord, NativeEvent.onPayResponse, "
				+ "NativeEvent.onPayResponseFail, NativeEvent.savaRecord, NativeEvent.onPayResponse, "
				+ "NativeEvent.onPayResponseFail]", TestSupport.luaCalls().toString());
	}
}
