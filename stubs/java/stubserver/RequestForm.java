/*
 * Part of the stand-in for the app's web service (see FoodServer): reads the fields of one POST,
 * either form-urlencoded (the app's HttpClient sends ISO-8859-1) or multipart/form-data (the
 * setAppunti* notes, with an optional "file" part).
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class RequestForm {

	final Map<String, String> fields = new HashMap<String, String>();
	/** Name and bytes of the uploaded "file" part; null when no file was sent. */
	String fileName;
	byte[] fileData;

	static RequestForm read(String contentType, byte[] body) throws UnsupportedEncodingException {
		RequestForm form = new RequestForm();
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			form.readMultipart(param(contentType, "boundary"), body);
		} else {
			String charset = param(contentType, "charset");
			form.readUrlEncoded(new String(body, "ISO-8859-1"), charset == null ? "ISO-8859-1" : charset);
		}
		return form;
	}

	String get(String name) {
		return fields.get(name);
	}

	private void readUrlEncoded(String text, String charset) throws UnsupportedEncodingException {
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	/**
	 * Parts are separated by CRLF "--boundary"; each has headers, an empty line, then its content.
	 */
	private void readMultipart(String boundary, byte[] body) throws UnsupportedEncodingException {
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		// The first delimiter has no leading CRLF.
		int pos = indexOf(body, ("--" + boundary).getBytes("ISO-8859-1"), 0);
		if (pos < 0)
			return;
		pos += delimiter.length - 2;
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headersStart = pos + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
			if (headersEnd < 0)
				return;
			int next = indexOf(body, delimiter, headersEnd + 4);
			if (next < 0)
				return;
			String headers = new String(body, headersStart, headersEnd - headersStart, "ISO-8859-1");
			byte[] content = new byte[next - headersEnd - 4];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			addPart(headers, content);
			pos = next + delimiter.length;
		}
	}

	private void addPart(String headers, byte[] content) throws UnsupportedEncodingException {
		String name = null;
		String filename = null;
		String charset = null;
		for (String line : headers.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = param(line, "name");
				filename = param(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				charset = param(line, "charset");
			}
		}
		if (name == null)
			return;
		if (filename != null) {
			if (content.length > 0) {
				fileName = filename;
				fileData = content;
			}
		} else {
			fields.put(name, new String(content, charset == null ? "UTF-8" : charset));
		}
	}

	/** The value of a "key=value" parameter of a header, unquoted; null when absent. */
	private static String param(String header, String key) {
		if (header == null)
			return null;
		for (String item : header.split(";")) {
			item = item.trim();
			int eq = item.indexOf('=');
			if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String value = item.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
