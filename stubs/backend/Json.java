// Stand-in for the app's backend: a tiny JSON writer and array parser (JDK only).
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
	private Json() {
	}

	/** Ordered map from key, value, key, value, ... */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** {"result": value} */
	public static Map<String, Object> res(Object value) {
		return obj("result", value);
	}

	/** {"result": rows}, or {"result": null} when rows is null or empty. */
	public static Map<String, Object> rows(List<?> rows) {
		return res(rows == null || rows.isEmpty() ? null : rows);
	}

	/** One page (pageindex from 1) of rows, or null when the page is past the end. */
	public static <T> List<T> page(List<T> all, int pagesize, int pageindex) {
		if (pagesize < 1 || pageindex < 1) {
			return null;
		}
		long from = (long) pagesize * (pageindex - 1);
		if (from >= all.size()) {
			return null;
		}
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + pagesize)));
	}

	public static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(o, sb);
		return sb.toString();
	}

	private static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				str(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object x : (Collection<?>) o) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(x, sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			str(o.toString(), sb);
		}
	}

	private static void str(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Parses JSON text (objects, arrays, strings, numbers, true/false/null); throws on bad input. */
	public static Object parse(String s) {
		Json.Parser p = new Json.Parser(s);
		Object v = p.value();
		p.ws();
		if (p.i != s.length()) {
			throw new IllegalArgumentException("trailing text");
		}
		return v;
	}

	/** A JSON array of objects, e.g. the pay service's goods param; null when not such an array. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> parseArray(String s) {
		try {
			Object v = parse(s);
			if (!(v instanceof List)) {
				return null;
			}
			for (Object x : (List<Object>) v) {
				if (!(x instanceof Map)) {
					return null;
				}
			}
			return (List<Map<String, Object>>) v;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Number or numeric string as long; def otherwise. */
	public static long num(Object o, long def) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return o == null ? def : (long) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static final class Parser {
		final String s;
		int i;

		Parser(String s) {
			this.s = s;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		char peek() {
			ws();
			if (i >= s.length()) {
				throw new IllegalArgumentException("end of text");
			}
			return s.charAt(i);
		}

		void expect(char c) {
			if (peek() != c) {
				throw new IllegalArgumentException("expected " + c + " at " + i);
			}
			i++;
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				if (peek() == '}') {
					i++;
					return m;
				}
				while (true) {
					if (peek() != '"') {
						throw new IllegalArgumentException("key expected at " + i);
					}
					String k = string();
					expect(':');
					m.put(k, value());
					if (peek() == ',') {
						i++;
					} else {
						expect('}');
						return m;
					}
				}
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				if (peek() == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					if (peek() == ',') {
						i++;
					} else {
						expect(']');
						return l;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(st, i);
			if (n.isEmpty()) {
				throw new IllegalArgumentException("bad value at " + st);
			}
			if (n.matches("-?\\d{1,18}")) {
				return Long.valueOf(n);
			}
			return Double.valueOf(n);
		}

		String string() {
			i++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length()) {
					throw new IllegalArgumentException("open string");
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default:
					sb.append(e);
				}
			}
		}
	}
}
