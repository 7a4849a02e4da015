// Stand-in for the app's backend: one loopback HTTP server for the ?flag= API (/data.php), the pay
// service (/pay), the WebView pages (/android/<name>.php) and images (/images/...).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend {
	/** Returns the reply: a Map (a missing "result" is added as null) or any value, sent as {"result": value}. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** Returns a whole HTML document (see {@link #html}). */
	public interface Page {
		String html(Request r) throws Exception;
	}

	/** /data.php handlers by flag */
	public static final Map<String, Handler> API = new HashMap<String, Handler>();
	/** /pay handlers by flag ("1" cart, "2" auto-buy) */
	public static final Map<String, Handler> PAY = new HashMap<String, Handler>();
	/** /android/ pages by file name, e.g. "goodsinfo.php" */
	public static final Map<String, Page> PAGES = new HashMap<String, Page>();

	public static volatile Store store;
	static HttpServer server;
	static ExecutorService pool;
	static String base;

	/** Starts the server once (port from System property yiyuangou.port, else a free one) and seeds the store. */
	public static synchronized String start() {
		if (server != null) {
			return base;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
					Integer.getInteger("yiyuangou.port", 0)), 0);
			base = "http://127.0.0.1:" + s.getAddress().getPort();
			if (API.isEmpty()) {
				GoodsApi.register(API, PAGES);
				UserApi.register(API, PAGES);
			}
			store = new Store(base);
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}
			});
			s.setExecutor(pool);
			s.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			s.start();
			server = s;
			System.setProperty("yiyuangou.server", base);
			log("listening on " + base);
			return base;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops the server and drops its data; a later start() seeds afresh. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			store = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		System.setProperty("yiyuangou.port", args.length > 0 ? args[0] : "8765");
		System.out.println(start());
		Thread.currentThread().join();
	}

	public static void log(String s) {
		System.out.println("[backend] " + s);
	}

	public static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** a simple UTF-8 HTML document; body is HTML as is */
	public static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Store st = store;
			if (path.startsWith("/images/")) {
				String rel = path.substring("/images/".length());
				byte[] up = null;
				if (rel.startsWith("userimg/")) {
					synchronized (st) {
						up = st.uploads.get(rel.substring("userimg/".length()));
					}
				}
				send(ex, 200, up != null ? "image/jpeg" : "image/png", up != null ? up : png(rel.hashCode()));
				return;
			}
			Request r = new Request(st, ex);
			if (path.equals("/data.php") || path.equals("/pay")) {
				Handler h = (path.equals("/pay") ? PAY : API).get(r.get("flag", ""));
				Object out = null;
				try {
					if (h != null) {
						synchronized (st) {
							out = h.handle(r);
						}
					}
				} catch (Exception e) {
					log("error in " + path + " flag " + r.get("flag") + ": " + e);
					e.printStackTrace(System.out);
				}
				Map<?, ?> m = out instanceof Map ? (Map<?, ?>) out : Json.res(out);
				if (!m.containsKey("result")) {
					@SuppressWarnings("unchecked")
					Map<Object, Object> mm = (Map<Object, Object>) m;
					mm.put("result", null);
				}
				send(ex, 200, "application/json; charset=utf-8", Json.write(m).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Page page = path.startsWith("/android/") ? PAGES.get(path.substring("/android/".length())) : null;
			if (page != null) {
				String html;
				synchronized (st) {
					html = page.html(r);
				}
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			log("error " + ex.getRequestURI() + ": " + e);
			e.printStackTrace(System.out);
			send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** a 96x96 solid-colour PNG; the colour comes from hash */
	static byte[] png(int hash) throws IOException {
		int w = 96, h = 96;
		int r = 64 + (hash & 0xBF), g = 64 + ((hash >> 8) & 0xBF), b = 64 + ((hash >> 16) & 0xBF);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}
