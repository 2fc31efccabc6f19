/*
 * Two tests on crash handling. The first lets a thread die from an uncaught exception and expects
 * a file in the app's exception folder that contains the message. The second starts a local HTTP
 * upload endpoint and writes an upload config row into the config database. It then stores one
 * pending exception record and starts ExceptionUploadService. The endpoint stores a second record
 * while the first upload is still being handled. The test passes only once that late record has
 * been received and the pending table is empty.
 */
package com.talteza.android.videoconference.base;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import talteza.android.library.function.uncaughtexception.ExceptionUploadService;
import talteza.android.library.function.uncaughtexception.GlobalExceptionDao;
import talteza.android.library.function.uncaughtexception.TbExceptionInfo;
import talteza.android.library.utils.PhoneUtil;

import static org.junit.Assert.assertTrue;

public class CrashCaptureJobTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsWrittenToTheExceptionFolder() throws Exception {
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash-capture-job");
			}
		});
		crashing.start();
		// join() waits until the thread has died, so the exception has already gone through the
		// uncaught-exception handling before the folder is read.
		crashing.join();
		File[] files = new File(MyApplication.getInstance().APP_EXTERNAL_DIR, "exception").listFiles();
		boolean written = false;
		for (File f : files) {
			// Every file counts, so the test passes if any file in the folder contains the
			// message.
			written |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("crash-capture-job");
		}
		assertTrue(written);
	}

	@Test
	public void uploadServicePostsPendingRecordsAndMarksThemSent() throws Exception {
		final StringBuilder received = new StringBuilder();
		HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		upload.createContext("/exception.htm", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The handler thread writes this builder while the await condition reads it, so
				// both lock on the same object.
				synchronized (received) {
					// Inserts only on the first request. The late record must then travel in a
					// later upload.
					if (received.length() == 0) { // a crash stored while the first upload is in flight
						TbExceptionInfo late = PhoneUtil.getDeviceInfo(MyApplication.getInstance());
						late.setFingerprint("stored-in-flight");
						try {
							pending().insertData(late);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
					received.append(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
				}
				// The length 2 matches the two bytes of "ok", the text the config row sets as the
				// success flag.
				ex.sendResponseHeaders(200, 2);
				OutputStream out = ex.getResponseBody();
				out.write("ok".getBytes("UTF-8"));
				out.close();
			}
		});
		upload.start();
		File config = new File(MyApplication.getInstance().CONFIG_DB_FILE_PATH);
		config.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(config, null);
		// "if not exists" together with "insert or replace" on id 1 keeps the setup working when
		// the database file already exists.
		db.execSQL("create table if not exists f_exception_upload_config (id integer primary key, interface_url text,"
				+ " interface_entity_param_name text, interface_success_flag text, loop_space integer, is_print_log integer,"
				+ " is_using integer, client_type text, user_id integer)");
		// The row points the service at this server's URL. It sets 'exceptions' as the entity
		// parameter name, 'ok' as the success flag and 200 as loop_space, and marks the row as in
		// use.
		db.execSQL("insert or replace into f_exception_upload_config values (1, ?, 'exceptions', 'ok', 200, 0, 1, 'android', 0)",
				new Object[] { "http://127.0.0.1:" + upload.getAddress().getPort() + "/exception.htm" });
		db.close();
		final GlobalExceptionDao pending = pending();
		pending.insertData(PhoneUtil.getDeviceInfo(MyApplication.getInstance()));

		ServiceController<ExceptionUploadService> service = Robolectric.buildService(ExceptionUploadService.class,
				new Intent(MyApplication.getInstance(), ExceptionUploadService.class)).create().startCommand(0, 1);
		try {
			await(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					synchronized (received) {
						// The condition holds only after at least one upload that carried the late
						// record and once every stored record is gone from the pending table.
						return received.indexOf("stored-in-flight") >= 0 && pending.queryAll().isEmpty();
					}
				}
			});
		} finally {
			// finally stops the service and the server even when await times out.
			service.destroy();
			upload.stop(0);
		}
	}

	private static GlobalExceptionDao pending() {
		// Each call builds and initializes a new DAO. The handler thread and the test thread each
		// use their own.
		GlobalExceptionDao dao = new GlobalExceptionDao();
		dao.init(MyApplication.getInstance(), false);
		return dao;
	}
}
