/*
 * Tests how UploadFile sends a crash dump, using a local server that records the method,
 * Content-Type and raw body of each request. The server answers {"flag":1} on /ok, {"flag":0} on
 * /no and plain text on other paths. One test runs the whole thread body: the dump is zipped,
 * posted as multipart form data, the zip is deleted and Lua gets the outcome. The other checks the
 * result codes that upLoadFileRequest leaves in PHPResult.
 */
package com.lanveria.net.file;

import com.lanveria.TestSupport;
import com.lanveria.engine.made.Dict;
import com.lanveria.lordland.mini.Game;
import com.lanveria.net.http.PHPResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
	private HttpServer server;
	private String url;
	/**
	 * Volatile because a server thread writes these fields and the test thread reads them.
	 */
	private volatile String body, type;
	private String dump;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.serve(ex -> {
			type = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type");
			// ISO-8859-1 maps each byte to one char, so the zip bytes come back intact when the
			// body is re-encoded further down.
			body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
			String p = ex.getRequestURI().getPath();
			byte[] b = (p.equals("/ok") ? "{\"flag\":1}" : p.equals("/no") ? "{\"flag\":0}" : "ok").getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		url = TestSupport.url(server);
		dump = RuntimeEnvironment.getApplication().getFilesDir() + "/crash.txt";
		Files.write(new File(dump).toPath(), "dump".getBytes());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void dumpIsZippedPostedDeletedAndLuaTold() throws Exception {
		Game game = TestSupport.startGame(null).get();
		new UploadFile().onThreadRun(game, dump, "崩溃 v1", url + "/ok");
		// Waits until CallResult is set; until then it reads as "".
		for (int i = 0; i < 500 && Dict.getString("onDumpFileUpload", "CallResult").isEmpty(); i++) {
			TestSupport.idle();
			Thread.sleep(10);
		}
		assertEquals("1", Dict.getString("onDumpFileUpload", "onDumpFileUpload_result"));
		assertFalse(new File(dump + ".zip").exists());
		assertEquals("POST multipart/form-data;boundary=*****", type);
		assertTrue(body.startsWith("--*****\r\nContent-Disposition: form-data; name=\"api\"\r\n\r\n"
				+ "\\u5d29\\u6e83 v1\r\n--*****\r\nContent-Disposition: form-data; name=\"crashfile\""
				+ ";filename=\"crash.txt.zip\""));
		assertTrue(body.endsWith("\r\n--*****--\r\n"));
		// The zip data starts after the first "binary" line and its blank line, 10 chars in all.
		// The closing boundary after the zip does not stop the first entry from being read.
		int at = body.indexOf("binary\r\n\r\n") + 10;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body.substring(at).getBytes("ISO-8859-1")));
		assertEquals("crash.txt", zip.getNextEntry().getName());
		assertEquals("dump", new String(zip.readAllBytes()));
	}

	@Test
	public void requestCodes() throws Exception {
		UploadFile up = new UploadFile();
		PHPResult r = new PHPResult();
		// flag 1 gives true with code 0, and flag 0 gives true with code -3. A reply that is not
		// JSON, or a dump file that is missing, gives false with code -2. Setting code to 5
		// beforehand shows that the code is overwritten each time.
		assertTrue(up.upLoadFileRequest(dump, url + "/ok", "a", r));
		assertEquals(0, r.code);
		assertEquals("{\"flag\":1}", r.json);
		assertTrue(up.upLoadFileRequest(dump, url + "/no", "a", r));
		assertEquals(-3, r.code);
		r.code = 5;
		assertFalse(up.upLoadFileRequest(dump, url + "/text", "a", r));
		assertEquals(-2, r.code);
		r.code = 5;
		assertFalse(up.upLoadFileRequest(dump + ".none", url + "/ok", "a", r));
		assertEquals(-2, r.code);
	}
}
