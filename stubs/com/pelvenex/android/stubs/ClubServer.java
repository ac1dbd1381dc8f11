package com.pelvenex.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's servers (the club's page and media server, and the analytics
 * server), which can't be had here. It listens on 127.0.0.1, serves the files of the folder
 * it is given, answers the server's scripts (*.php, such as the analytics GET) with success,
 * and records every request it has answered as path?query.
 */
public class ClubServer {

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public ClubServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			URI uri = exchange.getRequestURI();
			File file = new File(folder, uri.getPath());
			byte[] body = null;
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else if (uri.getPath().endsWith(".php")) {
				body = "OK".getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
			requests.add(uri.getRawQuery() == null ? uri.getRawPath() : uri.getRawPath() + "?" + uri.getRawQuery());
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The first request recorded within timeoutMillis, or null. */
	public String awaitRequest(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (requests.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return requests.isEmpty() ? null : requests.get(0);
	}

	public void stop() {
		server.stop(0);
	}
}
