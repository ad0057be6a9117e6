/*
 * Starts an in-process HTTP server on a free loopback port with three fixed replies and checks
 * what HttpManager's client returns for each. A gzip-encoded body should come back as the original
 * text, a 200 reply with no body should give null, and a 404 reply should raise IOException. A new
 * server is started before each test and stopped after it, so execute builds every URL from the
 * port the server actually bound.
 */
package com.ixvilio.libs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpManagerTest {
	/**
	 * Holds non-ASCII text, so the equality check also requires the unzipped bytes to be read as
	 * UTF-8, the encoding the handler writes.
	 */
	private static final String BODY = "{\"name\":\"三国演义\"}";

	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick any free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gzip", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(zipped);
				gzip.write(BODY.getBytes("UTF-8"));
				// Closing the gzip stream writes its trailer, so it must come before zipped.size()
				// is used as the declared length.
				gzip.close();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				exchange.sendResponseHeaders(200, zipped.size());
				exchange.getResponseBody().write(zipped.toByteArray());
				exchange.close();
			}
		});
		server.createContext("/empty", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A length of -1 tells HttpServer that the reply has no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.createContext("/missing", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String execute(String path) throws IOException {
		TaskEntity task = TaskExecutor.getTaskEntity("http://127.0.0.1:" + server.getAddress().getPort() + path);
		return HttpManager.getHttpClient().httpExecute(task);
	}

	@Test
	public void gzipBodyIsUnzippedAndEmptyBodyIsNull() throws IOException {
		assertEquals(BODY, execute("/gzip"));
		assertNull(execute("/empty"));
	}

	@Test(expected = IOException.class)
	public void non2xxReplyThrows() throws IOException {
		execute("/missing");
	}
}
