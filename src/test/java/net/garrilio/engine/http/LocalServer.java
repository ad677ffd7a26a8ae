/*
 * Runs the JDK's HttpServer on loopback with one handler for every path. Tests call start, build
 * request URLs from base, and answer inside the handler with reply.
 */
package net.garrilio.engine.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: the JDK's HttpServer on 127.0.0.1, on a free port.
 */
final class LocalServer {
	static HttpServer start(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	static String base(HttpServer server) {
		// The bound port, read back after start, not the 0 that was asked for.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void reply(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		// Closing the body stream ends the exchange.
		out.close();
	}
}
