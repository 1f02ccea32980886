// Stand-in for the radio's content servers: a small static HTTP server over the sample documents
// in stubs/feeds (config, feeds of every screen, regions, schedule, album art). It is not the real
// service. The bundled config and the url strings point at http://localhost:8080/, this server's
// default port. Run it by hand with its main, or start and stop it from the start and the tests.
//
// GET only; the query string is ignored; the content type follows the file extension; anything
// else is 404.
//
// Fallback rule, for URLs that carry a date or an id in the file name (a day's playlist, an
// event detail, the schedule of a day, a station's on-air info, a photo): when the requested file
// does not exist, the file default.<same extension> of the same folder is served. So
// playlist/15122026.xml is answered by playlist/default.xml.
package com.quamevan.baseapplication.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

	public static final int DEFAULT_PORT = 8080;

	/**
	 * The sample documents, relative to the project root (the working directory of Maven and of
	 * the start).
	 */
	public static final String ROOT = "stubs/feeds";

	private HttpServer server;

	private FeedServer(HttpServer server) {
		this.server = server;
	}

	/**
	 * Serves ROOT on the loopback address at the given port, until stop.
	 */
	public static FeedServer start(int port) throws IOException {
		final File root = new File(ROOT);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if (!"GET".equals(exchange.getRequestMethod())) {
						exchange.sendResponseHeaders(405, -1);
						return;
					}
					File file = find(root, exchange.getRequestURI().getPath());
					if (file == null) {
						exchange.sendResponseHeaders(404, -1);
						return;
					}
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return new FeedServer(server);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The file for the path, else default.<extension> of its folder, else null.
	 */
	private static File find(File root, String path) {
		File file = new File(root, path);
		if (file.isFile()) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		File fallback = new File(file.getParentFile(), "default" + name.substring(dot));
		if (fallback.isFile()) {
			return fallback;
		}
		return null;
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml")) {
			return "text/xml; charset=utf-8";
		} else if (name.endsWith(".json")) {
			return "application/json; charset=utf-8";
		} else if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}

	public static void main(String[] args) throws IOException {
		start(DEFAULT_PORT);
		System.out.println("Serving " + ROOT + " at http://localhost:" + DEFAULT_PORT + "/");
	}
}
