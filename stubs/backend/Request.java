// Stand-in for the app's backend: one request's params (query, form body or multipart) and file parts.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class Request {
	public static class Part {
		public String filename;
		public byte[] data;
	}

	public final Store store;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Part> files = new HashMap<String, Part>();

	Request(Store store, HttpExchange ex) throws IOException {
		this.store = store;
		this.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (m != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
			multipart(body, m.group(1));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** the param's text, null when absent */
	public String get(String k) {
		return params.get(k);
	}

	public String get(String k, String def) {
		String v = params.get(k);
		return v == null ? def : v;
	}

	/** the param as a number; def when absent or not a number */
	public long getLong(String k, long def) {
		return Json.num(params.get(k), def);
	}

	public int getInt(String k, int def) {
		return (int) getLong(k, def);
	}

	/** a multipart file part by field name, or null */
	public Part file(String name) {
		return files.get(name);
	}

	/** the user named by param userid, or null */
	public Store.User user() {
		String id = get("userid");
		return id == null ? null : store.user(id);
	}

	private void form(String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			if (!k.isEmpty()) {
				params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private void multipart(byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (s.startsWith("--", start)) {
				break;
			}
			start = s.indexOf("\r\n", start) + 2;
			int next = s.indexOf("\r\n" + delim, start);
			int he = s.indexOf("\r\n\r\n", start);
			if (start < 2 || next < 0 || he < 0 || he > next) {
				break;
			}
			String headers = new String(s.substring(start, he).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, he + 4, next);
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			if (name != null) {
				if (filename != null) {
					Part p = new Part();
					p.filename = filename;
					p.data = data;
					files.put(name, p);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
