/*
 * Stand-in for the vendor's licensing server, for trying and testing the licence window on this
 * machine. It refuses every licence: whatever it is asked, it answers
 * <license><valid>false</valid><code>403</code><reason>...</reason></license>.
 *
 *     java stubs/LicenseServer.java PORT
 *
 * Listens on 127.0.0.1 (PORT 0 takes a free port), prints "port N", then one line per request.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer
{
	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><license><valid>false</valid><code>403</code>"
					+ "<reason>Refused by the stand-in licensing server</reason></license>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("port " + server.getAddress().getPort());
	}
}
