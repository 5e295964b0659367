/*
 * Tests the download lifecycle of SourceDownloadManager against a local server that can hold a
 * response halfway. The cases are pause and resume with a Range request, deleting a running task,
 * and a server that ignores Range. While the server waits on the go latch, the file holds exactly
 * PART bytes, so the test can act on a known state. Callbacks are recorded in events with the
 * prefix "worker " when they arrive off the main looper thread. The expected lists carry no
 * prefix, so every callback must arrive on the main thread.
 */
package com.lanveria.net;

import android.os.Environment;
import android.os.Looper;

import com.lanveria.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static com.lanveria.net.SourceDownloadManager.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SourceDownloadTest {
	/**
	 * The body is 200 KiB and is first cut after 60 KiB.
	 */
	private static final int SIZE = 200 * 1024, PART = 60 * 1024;
	/**
	 * Filled from Random seeded with 1, so the content is the same in every run and is compared
	 * byte for byte.
	 */
	private final byte[] body = new byte[SIZE];
	/**
	 * Released either by the test or in tearDown; each handler waits on it for at most 5 s.
	 */
	private final CountDownLatch go = new CountDownLatch(1);
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private final List<String> events = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private SourceDownloadManager m;
	private File f;

	// 先发 PART 字节，等测试暂停后再发其余的；带 Range 的续传一次发完；/whole/ 下不理会 Range
	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		new java.util.Random(1).nextBytes(body);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool keeps a handler blocked on the latch from stalling the resume request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String r = ex.getRequestHeaders().getFirst("Range");
			ranges.add(r);
			int from = ex.getRequestURI().getPath().startsWith("/whole/") ? 0
					: Integer.parseInt(r.substring(6, r.length() - 1));
			ex.sendResponseHeaders(from == 0 ? 200 : 206, SIZE - from);
			OutputStream os = ex.getResponseBody();
			try {
				// For from = 61440, sent equals from, so nothing is written before the wait and
				// the remaining 143360 bytes are written after it.
				int sent = from == 0 ? PART : from;
				os.write(body, from, sent - from);
				os.flush();
				go.await(5, TimeUnit.SECONDS);
				os.write(body, sent, SIZE - sent);
			} catch (Exception e) {
				// 客户端已断开
			}
			ex.close();
		});
		server.start();
		// Storage is reported as mounted before the manager is used; f is the file the manager
		// writes for a URL ending in f.bin.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.startGame(null);
		m = SourceDownloadManager.getInstance();
		f = new File(m.getDownloadDir(), "f.bin");
	}

	@After
	public void tearDown() {
		// Releases any handler still waiting, so that no server thread stays blocked on the latch.
		go.countDown();
		server.stop(0);
	}

	/**
	 * Polls like the other net tests, about 5 s with main-looper work run each round, and then
	 * requires the condition.
	 */
	private static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
			TestSupport.idle();
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Marks the callbacks that arrive off the main thread, so that the list comparisons catch
	 * them.
	 */
	private void event(String e) {
		events.add(Looper.getMainLooper().isCurrentThread() ? e : "worker " + e);
	}

	private final SourceDownloadEventListener listener = new SourceDownloadEventListener() {
		public void onStart(String url, String extra) {
			event("start");
		}
		public void onError(String url, int errorCode, String extra) {
			event("error:" + errorCode);
		}
		public void onProgressUpdate(String url, int progress, String extra) {
			event("progress:" + progress);
		}
		public void onFinish(String url, String file, String extra) {
			event("finish:" + file);
		}
		public void onPause(String url, String extra) {
			event("pause");
		}
	};

	@Test
	public void downloadPausesResumesWithRangeAndFinishes() throws Exception {
		String url = TestSupport.url(server) + "/res/f.bin";
		assertTrue(m.launchNewDownloadTask(url, listener, "k"));
		// A second launch of the same URL while the first is running is refused.
		assertFalse(m.launchNewDownloadTask(url, listener, "k"));
		waitFor(() -> f.length() >= PART);
		// Pauses while the server holds the response, then releases the server so the connection
		// can end.
		assertTrue(m.pauseDownloadTask(url));
		go.countDown();
		waitFor(() -> events.contains("pause"));
		long part = f.length();
		assertEquals(DOWNLOAD_STATUS_PAUSED, m.queryDownloadStatus(url));
		// Progress is the bytes on disk times 100 divided by SIZE, in integer arithmetic.
		assertEquals(part * 100 / SIZE, m.queryDownloadProgress(url));

		assertTrue(m.resumeDownloadTask(url, listener, "k"));
		waitFor(() -> events.contains("finish:f.bin"));
		// The resume must ask for a range that starts at exactly the length already on disk.
		assertEquals("bytes=" + part + "-", ranges.get(ranges.size() - 1));
		assertArrayEquals(body, Files.readAllBytes(f.toPath()));
		// A resume reports start again. progress:25 is the only progress event reported before the
		// pause.
		assertEquals(List.of("start", "progress:25", "pause", "start"), events.subList(0, 4));
		assertEquals("progress:100", events.get(events.size() - 2));
		assertEquals(DOWNLOAD_STATUS_FINISHED, m.queryDownloadStatus(url));

		m.deleteDownloadTask(url);
		assertFalse(f.exists());
		assertEquals(DOWNLOAD_STATUS_NOT_STARTED, m.queryDownloadStatus(url));
	}

	@Test
	public void deletingARunningDownloadStopsIt() throws Exception {
		String url = TestSupport.url(server) + "/res/f.bin";
		assertTrue(m.launchNewDownloadTask(url, listener, "k"));
		waitFor(() -> f.length() >= PART);
		assertEquals(DOWNLOAD_STATUS_DOWNLOADING, m.queryDownloadStatus(url));
		// Deleting a running task reports pause, not finish, and removes the partial file.
		assertTrue(m.deleteDownloadTask(url));
		go.countDown();
		waitFor(() -> events.contains("pause") || events.contains("finish:f.bin"));
		assertEquals(List.of("start", "progress:25", "pause"), events);
		assertFalse(f.exists());
	}

	@Test
	public void aServerThatIgnoresTheRangeGivesTheWholeFile() throws Exception {
		// The latch is released first, so the server sends the whole body without stopping.
		go.countDown();
		// A 60 KiB partial file already exists. A server that ignores Range answers 200 with the
		// full body, and the file must end up equal to body rather than the new data appended to
		// the old.
		Files.write(f.toPath(), new byte[PART]);
		assertTrue(m.launchNewDownloadTask(TestSupport.url(server) + "/whole/f.bin", listener, "k"));
		waitFor(() -> events.contains("finish:f.bin"));
		assertArrayEquals(body, Files.readAllBytes(f.toPath()));
	}
}
