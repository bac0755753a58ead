/*
 * Stand-in for the newspaper's server, which can't be reached from here: serves the files under
 * stubs/www by path on port 80 of this machine (stubs/hosts points the newspaper's host names
 * here). The menus, under www/menus, need the basic-auth header that the app's menu loader sends;
 * the feed and the images, under www/open, don't.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class NewsServer {
    private static HttpServer server;

    private NewsServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final File root = new File("stubs/www").getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File open = new File(root, "open" + path);
                File menu = new File(root, "menus" + path);
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                int status = 404;
                byte[] body = new byte[0];
                if (open.isFile()) {
                    status = 200;
                    body = Files.readAllBytes(open.toPath());
                } else if (menu.isFile()) {
                    status = auth != null && auth.startsWith("Basic ") ? 200 : 401;
                    if (status == 200) {
                        body = Files.readAllBytes(menu.toPath());
                    }
                }
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }
}
