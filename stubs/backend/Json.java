// Minimal JSON reader and writer for the backend stand-in: objects become LinkedHashMap, arrays
// ArrayList, whole numbers Long, other numbers Double.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.p < text.length()) throw j.error();
		return v;
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private Object value() {
		ws();
		char c = s.charAt(p);
		if (c == '{') {
			p++;
			Map<String, Object> m = new LinkedHashMap<>();
			if (skip('}')) return m;
			do {
				ws();
				String k = string();
				if (!skip(':')) throw error();
				m.put(k, value());
			} while (skip(','));
			if (!skip('}')) throw error();
			return m;
		}
		if (c == '[') {
			p++;
			List<Object> a = new ArrayList<>();
			if (skip(']')) return a;
			do a.add(value()); while (skip(','));
			if (!skip(']')) throw error();
			return a;
		}
		if (c == '"') return string();
		for (String w : new String[] {"true", "false", "null"}) {
			if (s.startsWith(w, p)) {
				p += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
			}
		}
		int b = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
		String n = s.substring(b, p);
		if (n.isEmpty()) throw error();
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
	}

	private String string() {
		if (s.charAt(p++) != '"') throw error();
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(p++)) != '"'; ) {
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = s.charAt(p++);
			switch (c) {
				case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	private boolean skip(char c) {
		ws();
		if (p < s.length() && s.charAt(p) == c) {
			p++;
			return true;
		}
		return false;
	}

	private void ws() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + p);
	}

	private static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				sep = ",";
				quote(b, e.getKey().toString());
				b.append(':');
				write(b, e.getValue());
			}
			b.append(sep.equals("{") ? "{}" : "}");
		} else if (o instanceof Collection) {
			String sep = "[";
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				sep = ",";
				write(b, e);
			}
			b.append(sep.equals("[") ? "[]" : "]");
		} else if (o instanceof String) {
			quote(b, (String) o);
		} else {
			b.append(o);
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
}
