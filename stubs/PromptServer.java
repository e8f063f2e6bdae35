/*
 * Stand-in for the promotion server, for trying and testing the Launcher on this machine.
 * Not the real service: it answers the start and exit prompts with a PNG it draws and the
 * command headers, a text page with a link and a form, and the form's action by GET and POST.
 * Run: java stubs/PromptServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PromptServer {
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/prompt", PromptServer::prompt);
		server.createContext("/page", e -> text(e, "More", "text|Our other games are on the next page.\n"
				+ "link|" + base(e) + "/next||Next page\n"
				+ "field|name|Name|\nfield|city|City|\nsubmit|get|" + base(e) + "/form|Send by GET"));
		server.createContext("/next", e -> text(e, "Next", "text|Tell us where you play.\n"
				+ "field|name|Name|\nfield|city|City|\nsubmit|post|" + base(e) + "/form|Send by POST"));
		server.createContext("/form", e -> {
			Map<String, String> values = parse("post".equalsIgnoreCase(e.getRequestMethod())
					? new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : e.getRequestURI().getRawQuery());
			StringBuilder page = new StringBuilder("text|Received by " + e.getRequestMethod());
			values.forEach((k, v) -> page.append("\ntext|").append(k).append(": ").append(v));
			page.append("\nlink|").append(base(e)).append("/page||Back");
			text(e, "Thanks", page.toString());
		});
		server.start();
		return server;
	}

	private static void prompt(HttpExchange e) throws IOException {
		boolean exit = "exit".equals(parse(e.getRequestURI().getRawQuery()).get("prompt"));
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(exit ? new Color(0x803020) : new Color(0x206080));
		g.fillRect(0, 0, 200, 120);
		g.setColor(Color.WHITE);
		g.drawString(exit ? "Thanks for playing" : "Welcome", 20, 60);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		e.getResponseHeaders().add("Title", exit ? "Goodbye" : "Welcome");
		e.getResponseHeaders().add("Text0", "More games");
		e.getResponseHeaders().add("Uri0", base(e) + "/page");
		e.getResponseHeaders().add("Type0", "1");
		e.getResponseHeaders().add("Priority0", "2");
		e.getResponseHeaders().add("Text1", exit ? "Exit" : "Play");
		e.getResponseHeaders().add("Uri1", base(e) + "/prompt");
		e.getResponseHeaders().add("Type1", exit ? "7" : "2");
		e.getResponseHeaders().add("Priority1", "1");
		send(e, "image/png", png.toByteArray());
	}

	private static void text(HttpExchange e, String title, String body) throws IOException {
		e.getResponseHeaders().add("Title", title);
		send(e, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange e, String type, byte[] body) throws IOException {
		e.getResponseHeaders().add("Content-Type", type);
		e.sendResponseHeaders(200, body.length);
		e.getResponseBody().write(body);
		e.close();
	}

	private static String base(HttpExchange e) {
		return "http://" + e.getRequestHeaders().getFirst("Host");
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				values.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("PromptServer on port " + args[0]);
	}
}
