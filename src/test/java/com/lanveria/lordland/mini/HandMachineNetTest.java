/*
 * Tests the HandMachine commands that do network work, run against a local HTTP server: image
 * download, queued image download, gzip text fetch and the XML user tag. Each command ends in a
 * Lua callback that leaves its results in Dict. The server records every request path and answers
 * by path: /gz… with gzipped UTF-8 text, /zfb with the tag XML, /other with XML that lacks the tag
 * element, /none with a 404, and any other path with the path itself as the body. The work runs
 * off the main thread and reports back through queued main-thread work, so the tests wait by
 * counting Lua calls.
 */
package com.lanveria.lordland.mini;

import android.os.Bundle;

import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HandMachineNetTest {
	private static final String XML = "<alipay><response><databizcore>\n<a>1</a><b>x y</b></databizcore>"
			+ "</response></alipay>";
	private HttpServer server;
	private String url;
	/**
	 * A CopyOnWriteArrayList is used because server threads append to it while the test thread
	 * reads it.
	 */
	private List<String> paths = new CopyOnWriteArrayList<>();
	private Game game;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.serve(ex -> {
			String p = ex.getRequestURI().getPath();
			paths.add(p);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (p.startsWith("/gz")) {
				GZIPOutputStream gz = new GZIPOutputStream(b);
				gz.write(("牌局 " + p).getBytes("UTF-8"));
				gz.close();
			} else {
				b.write((p.equals("/zfb") ? XML : p.equals("/other") ? "<alipay><x/></alipay>" : p).getBytes());
			}
			// The length is taken from the buffer, so a 404 still sends a body.
			ex.sendResponseHeaders(p.equals("/none") ? 404 : 200, b.size());
			ex.getResponseBody().write(b.toByteArray());
			ex.close();
		});
		url = TestSupport.url(server);
		// The game is started with a null intent, and its mImagePath is where the downloads are
		// written.
		game = TestSupport.startGame(null).get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Polls up to 500 times at 10 ms each (about 5 s), running main-looper work each round so that
	 * posted Lua callbacks get delivered. It then requires exactly n Lua calls, so an extra call
	 * also fails.
	 */
	private static void await(int n) throws Exception {
		for (int i = 0; i < 500 && TestSupport.luaCalls().size() < n; i++) {
			TestSupport.idle();
			Thread.sleep(10);
		}
		assertEquals(n, TestSupport.luaCalls().size());
	}

	/** Runs handle as Lua does and waits until Lua is called back. */
	private static void handle(int key, Object data) throws Exception {
		// The command counts as done when one more Lua call has arrived than before it was sent.
		int n = TestSupport.luaCalls().size() + 1;
		HandMachine.getHandMachine().handle(key, data);
		await(n);
	}

	private String image(String name, String path) {
		return "{\"ImageName\":\"" + name + "\",\"ImageUrl\":\"" + url + path + "\"}";
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(game.mImagePath, name).toPath()));
	}

	@Test
	public void downloadImageTellsLuaIfItCame() throws Exception {
		handle(HandMachine.HANDLER_DOWNLOAD_IMAGE, image("a.png", "/x/a.png"));
		assertEquals("a.png", Dict.getString("DownloadImage", "DownloadImage_result"));
		assertEquals("/x/a.png", read("a.png"));

		handle(HandMachine.HANDLER_DOWNLOAD_IMAGE, image("b.png", "/none"));
		// A 404 is reported to Lua with CallResult 1, and no file is written.
		assertEquals("1", Dict.getString("DownloadImage", "CallResult"));
		assertFalse(new File(game.mImagePath, "b.png").exists());
	}

	@Test
	public void downloadImage2FetchesQueueOneAfterAnother() throws Exception {
		// Both downloads are queued without waiting, and the loop below waits only for the first
		// request to reach the server.
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_DOWNLOAD_IMAGE2, image("1.png", "/1"));
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_DOWNLOAD_IMAGE2, image("2.png", "/2"));
		for (int i = 0; i < 500 && paths.isEmpty(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200); // the second waits for the first's result on the Lua thread
		// Only /1 has been requested so far. The second download starts only after the first one's
		// result is delivered, which needs the idle calls inside await.
		assertEquals(List.of("/1"), paths);
		await(2);
		assertEquals(List.of("/1", "/2"), paths);
		assertEquals("2.png", Dict.getString("DownloadImage2", "DownloadImage2_result"));
		// Each file holds its own request path, so the joined text /1/2 shows that both were saved
		// under the right names.
		assertEquals("/1/2", read("1.png") + read("2.png"));
	}

	@Test
	public void gzBodyReachesLuaAsText() throws Exception {
		// Results go into a table named by GETGZ_RESPONSE, under the key <table>_result, together
		// with the requested url.
		String t = HandMachine.GETGZ_RESPONSE;
		handle(HandMachine.HANDLER_GETGZ, url + "/gz/a");
		assertEquals(url + "/gz/a", Dict.getString(t, "url"));
		assertEquals("牌局 /gz/a", Dict.getString(t, t + "_result"));

		// This is the same fetch through the string-event route: a Bundle whose event is GETGZ and
		// whose url is the target, sent under HANDMACHINE_STRING.
		Bundle b = new Bundle();
		b.putString("event", HandMachine.GETGZ);
		b.putString("url", url + "/gz/b");
		handle(HandMachine.HANDMACHINE_STRING, b);
		assertEquals("牌局 /gz/b", Dict.getString(t, t + "_result"));
	}

	@Test
	public void alipayUserTagReachesLuaAsJson() throws Exception {
		handle(HandMachine.HANDLER_GETZFBTAG, url + "/zfb");
		// Each child element of databizcore becomes a JSON string field, so a and b give two
		// fields.
		JSONObject json = new JSONObject(Dict.getString("ContentZFBComplete", "result"));
		assertEquals(2, json.length());
		assertEquals("1", json.getString("a"));
		assertEquals("x y", json.getString("b"));
		// XML without databizcore and a 404 both leave an empty result string.
		for (String p : new String[] { "/other", "/none" }) {
			handle(HandMachine.HANDLER_GETZFBTAG, url + p);
			assertEquals("", Dict.getString("ContentZFBComplete", "result"));
		}
		// The third call, the one for the 404, must still reach Lua as
		// NativeEvent.onContentZFBComplete.
		assertEquals("NativeEvent.onContentZFBComplete", TestSupport.luaCalls().get(2));
	}
}
