// Stand-in for the promo server that the game screen's URLs name, which can't be had here. It
// serves the files under a folder's files/ as https://promo.example/files/... on 127.0.0.1:443,
// with the self-signed certificate for promo.example kept beside it in promo.p12. The JVM that
// fetches from it needs hosts and the certificate as pom.xml's surefire argLine sets them.
package promo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PromoServer {
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** Starts serving folder/files/; stop the returned server to free the port. */
	public static HttpsServer start(Path folder) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/promo/promo.p12")) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		Path files = folder.toAbsolutePath().resolve("files").normalize();
		server.createContext("/files/", exchange -> {
			Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
			if (file.startsWith(files) && Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Paths.get(args.length > 0 ? args[0] : "stubs/promo"));
	}
}
