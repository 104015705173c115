/*
 * Sends HTTP requests and returns response bodies as UTF-8 strings: a plain GET, a URL-encoded
 * form POST and a multipart upload. All three open their connection through open, which sets the
 * timeouts, and finish through read, which checks the status, buffers the body and disconnects in
 * a finally block. The two POST paths write and close the request body before read asks for the
 * response code, which is the order HttpURLConnection needs.
 */
package com.lorrorio.gminy.io;

import com.lorrorio.gminy.utils.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP calls to the backend. Each returns the answer's body as UTF-8 text. A failed connection or
 * an answer outside 2xx throws IOException.
 */
public class Downloader {
    /**
     * Used for both the connect and the read timeout; a connect or a blocking read that passes 15
     * seconds fails with SocketTimeoutException, an IOException.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String downloadString(String url) throws IOException {
        return read(open(url));
    }

    /** POST the params to url as an application/x-www-form-urlencoded UTF-8 form. */
    public static String downloadString(String url, List<NameValuePair> params) throws IOException {
        // Builds the body as name=value pairs joined by '&'; params a=1 and b="x y" give
        // a=1&b=x+y, since URLEncoder turns a space into '+'. An empty list gives an empty body.
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
            // A null value is sent as an empty one.
            if (p.getValue() != null) {
                sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection c = open(url);
        // With output enabled HttpURLConnection sends the request as a POST carrying the body
        // written below.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        // The body is complete and the stream closed before read calls getResponseCode, which
        // sends the request and waits for the answer.
        out.close();
        return read(c);
    }

    /** POST the params and the file (form field "file", named fileName) as multipart/form-data. */
    public static String sendFileToServer(String url, String fileName, List<NameValuePair> params, File file) throws IOException {
        // The boundary is built from the current time, so it changes between calls made in
        // different milliseconds.
        String boundary = "----gminy" + System.currentTimeMillis();
        HttpURLConnection c = open(url);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        for (NameValuePair p : params) {
            // Each param becomes its own form-data part; a null value is written as an empty part
            // body.
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                    + "\"\r\n\r\n" + (p.getValue() != null ? p.getValue() : "") + "\r\n");
        }
        // The file part comes after all params, under the field name file and always typed
        // application/octet-stream.
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        // The file stream is closed in finally even when the copy throws, and the exception then
        // goes to the caller.
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The closing delimiter, the boundary followed by --, ends the multipart body; the server
        // needs it to know the last part is complete.
        write(out, "\r\n--" + boundary + "--\r\n");
        out.close();
        return read(c);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        try {
            int code = c.getResponseCode();
            // Any status outside 200..299, e.g. 404 or 500, becomes an IOException naming the code
            // and URL, so callers never receive an error page body.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + c.getURL());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            copy(in, body);
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8 whatever charset the
            // server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            c.disconnect();
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies in 8 KB chunks until read reports the end of the stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
