package jp.co.talrilia.lib.square;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the Square payments server (there is no Square account here). An HTTP server on 127.0.0.1 that answers
 * every request as Square answers a declined card payment: 402 with the error GENERIC_DECLINE (category
 * PAYMENT_METHOD_ERROR) and the payment in status FAILED. SquareUtil reaches it with Environment.CUSTOM and the system
 * property square.customUrl set to getUrl().
 */
public class SquarePaymentsStandIn implements AutoCloseable {

	private final HttpServer server;

	/** the body of the last request (what the SDK sent) */
	public volatile String lastRequestBody;

	/**
	 * Starts the server.
	 *
	 * @param port port on 127.0.0.1 (0 = any free port)
	 * @throws IOException when the port cannot be bound
	 */
	public SquarePaymentsStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::decline);
		server.start();
	}

	/** @return the base URL, e.g. "http://127.0.0.1:12345" */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void decline(HttpExchange exchange) throws IOException {
		try (InputStream is = exchange.getRequestBody()) {
			lastRequestBody = new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
		String body = "{\"errors\":[{\"category\":\"PAYMENT_METHOD_ERROR\",\"code\":\"GENERIC_DECLINE\","
				+ "\"detail\":\"Authorization error: 'GENERIC_DECLINE'\"}],"
				+ "\"payment\":{\"id\":\"" + UUID.randomUUID() + "\",\"status\":\"FAILED\"}}";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(402, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
