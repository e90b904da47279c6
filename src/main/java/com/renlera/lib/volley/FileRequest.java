package com.renlera.lib.volley;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST of FileParams; the answer reaches the callback as GsonRequest's does.
 */
public class FileRequest extends GsonRequest {

    /**
     * No field value or file may contain this line, since the server splits the body at it.
     */
    private static final String BOUNDARY = "----TrackFormBoundary";

    private final FileParams data;

    public FileRequest(String url, FileParams data, ResponseCallBack callBack) {
        // The empty params map makes the base a POST; getBody below supplies the whole body
        // instead.
        super(url, new HashMap<String, String>(), callBack);
        this.data = data;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, files included, is built in memory before sending.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Text fields go first, then files. Each part opens with --BOUNDARY and ends with
            // CRLF.
            for (Map.Entry<String, String> e : data.params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> e : data.files.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(e.getValue());
                byte[] buf = new byte[8192];
                // Copies the file in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter takes two trailing dashes and ends the body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }
}
