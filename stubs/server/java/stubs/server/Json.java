/*
 * A stand-in for the app's API server, written for this project: the small JSON reader and writer
 * it uses, so the server needs only the JDK. Objects are LinkedHashMaps, arrays ArrayLists, numbers
 * Long or Double.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.space();
		if (p.i != text.length()) {
			throw new IllegalArgumentException("trailing text at " + p.i);
		}
		return v;
	}

	private void space() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private char next() {
		space();
		return s.charAt(i++);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (next() != '}') {
				i--;
				do {
					// The key's opening character is consumed without being checked, whereas
					// strict JSON rejects anything but a quote there.
					next();
					String key = string();
					if (next() != ':') {
						throw new IllegalArgumentException("':' expected at " + i);
					}
					m.put(key, value());
				} while (next() == ',');
			}
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			if (next() != ']') {
				i--;
				do {
					l.add(value());
				} while (next() == ',');
			}
			return l;
		}
		if (c == '"') {
			return string();
		}
		int start = i - 1;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String word = s.substring(start, i);
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		if (word.equals("null")) {
			return null;
		}
		return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
	}

	/** Reads a string whose opening quote was just read. */
	private String string() {
		StringBuilder sb = new StringBuilder();
		char c;
		while ((c = s.charAt(i++)) != '"') {
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
				case 'n': c = '\n'; break;
				case 't': c = '\t'; break;
				case 'r': c = '\r'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
				default: break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder sb) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				sb.append(first ? "" : ",");
				write(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
				first = false;
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (int k = 0; k < ((List<Object>) v).size(); k++) {
				sb.append(k == 0 ? "" : ",");
				write(((List<Object>) v).get(k), sb);
			}
			sb.append(']');
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(v);
		}
	}
}
