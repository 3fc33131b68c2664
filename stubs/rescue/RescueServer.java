/*
 * Stand-in for the remote-support server, for machines that reach none.
 * Start it as: java stubs/rescue/RescueServer.java PORT ENTRY_ID...
 * It listens on 127.0.0.1 and answers GET /Customer/Entry.aspx. For an EntryID that it was given it sends the applet built for
 * the request: a small sh script that prints the request's name, comment1, comment2 and comment3, zipped as
 * Support-LogMeInRescue.app for a Mac's browser. For any other EntryID it sends an html page. Each request is printed.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

public class RescueServer {

	public static void main(String[] args) throws IOException {
		List<String> entryIds = Arrays.asList(args).subList(1, args.length);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/Customer/Entry.aspx", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String agent = exchange.getRequestHeaders().getFirst("User-Agent");
			String type;
			byte[] body;
			if (!entryIds.contains(query.get("EntryID"))) {
				type = "text/html";
				body = "<html><body>No such entry. Please check the link you were given.</body></html>".getBytes(StandardCharsets.ISO_8859_1);
			} else if (agent != null && agent.contains("Macintosh")) {
				type = "application/zip";
				body = zip("Support-LogMeInRescue.app", applet(query));
			} else {
				type = "application/octet-stream";
				body = applet(query);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Listening on http://127.0.0.1:" + args[0]);
	}

	/* Method to decode the query string as the program encodes it */
	static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] parts = pair.split("=", 2);
			values.put(URLDecoder.decode(parts[0], StandardCharsets.ISO_8859_1), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.ISO_8859_1) : "");
		}
		return values;
	}

	/* Method to build the applet: a sh script that prints the details it was built for */
	static byte[] applet(Map<String, String> query) {
		String details = query.getOrDefault("name", "") + ", " + query.getOrDefault("comment1", "") + ", " + query.getOrDefault("comment2", "") + ", "
				+ query.getOrDefault("comment3", "");
		return ("#!/bin/sh\nprintf '%s\\n' '" + details.replace("'", "'\\''") + "'\n").getBytes(StandardCharsets.UTF_8);
	}

	/* Method to zip one file */
	static byte[] zip(String name, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(data);
		}
		return bytes.toByteArray();
	}
}
