/*
 * Part of the backend stand-in (see StandInServer): reading a request (query, url-encoded form,
 * multipart form) and making replies, PNG images among them.
 */
package com.solsarel.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Turns an HttpExchange into a Req, turns a Reply back into a status, a content type and bytes,
 * and draws PNGs for QR codes and placeholder pictures. Req.read parses the raw query first and
 * then the body. A multipart body with a boundary goes through multipart, which puts text parts
 * into params and file parts into files. Any other non-empty body whose type lacks json is parsed
 * as a url-encoded form, so a body field overwrites a query field of the same name. Reply.json
 * writes null values out and writes repeated objects in full rather than as references.
 */
final class Http {
	private Http() {
	}

	/** One uploaded file of a multipart form. */
	static final class Part {
		final String name, fileName, type;
		final byte[] bytes;

		Part(String name, String fileName, String type, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.type = type;
			this.bytes = bytes;
		}
	}

	static final class Req {
		String scheme, method, host, path, authorization;
		/** Query, form and multipart text fields together. */
		final Map<String, String> params = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();

		static Req read(String scheme, HttpExchange ex) throws IOException {
			Req q = new Req();
			URI uri = ex.getRequestURI();
			q.scheme = scheme;
			q.method = ex.getRequestMethod();
			// a proxy request carries the absolute URI; a direct one only the Host header
			q.host = uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
			q.path = uri.getRawPath();
			q.authorization = ex.getRequestHeaders().getFirst("Authorization");
			form(uri.getRawQuery(), q.params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && b.find()) {
				multipart(body, b.group(1), q);
			} else if (body.length > 0 && !type.contains("json")) {
				form(new String(body, StandardCharsets.UTF_8), q.params);
			}
			return q;
		}

		String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** scheme://host of this request, for URLs served back from the same place. */
		String base() {
			return scheme + "://" + host;
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(Object o) {
			String s = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
			return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(String s) {
			return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply png(byte[] b) {
			return new Reply(200, "image/png", b);
		}

		static Reply notFound(String path) {
			return new Reply(404, "text/plain; charset=utf-8", ("stand-in has nothing at " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void form(String s, Map<String, String> out) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			out.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // not encoded as it should be (a bare %): taken as written
		}
	}

	private static void multipart(byte[] body, String boundary, Req q) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // past the boundary and its CRLF ("--" ends it all)
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName == null) {
				q.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
				q.files.add(new Part(name, fileName, t.find() ? t.group(1) : "application/octet-stream", content));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A QR code of the text, black on white. */
	static byte[] qr(String text) throws WriterException {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		return png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0 : 0xFFFFFF);
	}

	/** A placeholder picture: one solid colour taken from its name. */
	static byte[] solid(String name) {
		int c = (name.hashCode() & 0x7F7F7F) | 0x404040;
		return png(160, 160, (x, y) -> c);
	}

	private static byte[] png(int w, int h, IntBinaryOperator rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb.applyAsInt(x, y));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
