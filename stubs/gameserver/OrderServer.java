/*
 * Stand-in for the game's order server, which is not available here: a small HTTP server on a
 * loopback port. A POST of a pay request (JSON) to /order is answered with an order: the request's
 * fields, a new orderId and an empty error. A body that is not a JSON object is refused (400).
 */
package gameserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OrderServer {
	private final HttpServer server;

	/** Starts the server on the loopback port given, or on a free one for 0. */
	public OrderServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/order", exchange -> {
			int status = 200;
			String answer;
			try (InputStream in = exchange.getRequestBody()) {
				JSONObject order = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				order.put("orderId", UUID.randomUUID().toString());
				order.put("error", "");
				answer = order.toString();
			} catch (JSONException e) {
				status = 400;
				answer = "not a JSON object: " + e.getMessage();
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
