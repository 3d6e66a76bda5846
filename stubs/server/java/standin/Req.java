package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * One request as the routes see it: method, path, and every parameter, whether it came in the query
 * string, a URL-encoded form body (ServiceHandler) or a multipart body (uploadservice). A value is
 * kept as received after one form decoding, so names the app URL-encodes itself stay encoded.
 */
public class Req {

    /** A file part of a multipart body. */
    public static class Upload {
        public final String filename, contentType;
        public final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method, path, file, host;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();

    Req(RecordedRequest r) {
        method = r.getMethod();
        String full = r.getPath() == null ? "/" : r.getPath();
        int q = full.indexOf('?');
        path = q < 0 ? full : full.substring(0, q);
        file = path.substring(path.lastIndexOf('/') + 1);
        host = r.getHeader("Host");
        if (q >= 0) parseForm(full.substring(q + 1));
        byte[] body = r.getBody().readByteArray();
        String type = r.getHeader("Content-Type") == null ? "" : r.getHeader("Content-Type");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or "" when it was not sent (the app sends null values as ""). */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter as a whole number: its last run of digits, as the app reads money; 0 when none. */
    public long num(String name) {
        return State.num(p(name));
    }

    public Upload upload(String name) {
        return files.get(name);
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(k, v);
            }
        }
    }

    /** Splits a multipart/form-data body into fields (UTF-8 text) and file parts (bytes). */
    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so indexes in the string are indexes in the bytes.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = s.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (s.startsWith("--", start)) break;
            int headersEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = s.substring(start, headersEnd);
            byte[] value = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, value, 0, value.length);
            String name = headerValue(headers, "name"), filename = headerValue(headers, "filename");
            if (filename != null) {
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                }
                files.put(name, new Upload(filename, type, value));
            } else if (name != null) {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params.keySet() + (files.isEmpty() ? "" : " files" + files.keySet());
    }
}
