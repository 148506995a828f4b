// Replacement for VolleyPlus' com.android.volley.request.SimpleMultiPartRequest: sends the files
// added with addFile as a multipart/form-data body and delivers the reply as a String.
package com.android.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a multipart/form-data body from the files given to addFile, each read whole into memory
 * and set between copies of one fixed boundary, and hands the reply to the listener as a String
 * decoded in the response's charset, or in the platform default when that charset is unsupported;
 * adding the same part name again replaces its path.
 */
public class SimpleMultiPartRequest extends Request<String> {

    private static final String BOUNDARY = "----VolleyMultipartBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    /** Part name to file path, in the order added. */
    private final Map<String, String> mFiles = new LinkedHashMap<String, String>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /** The file at filePath is sent as the part named name, under its own file name. */
    public void addFile(String name, String filePath) {
        mFiles.put(name, filePath);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream _out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> _entry : mFiles.entrySet()) {
                File _file = new File(_entry.getValue());
                _out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + _entry.getKey()
                        + "\"; filename=\"" + _file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END).getBytes("UTF-8"));
                InputStream _in = new FileInputStream(_file);
                try {
                    byte[] _buffer = new byte[8192];
                    int _read;
                    while ((_read = _in.read(_buffer)) != -1) {
                        _out.write(_buffer, 0, _read);
                    }
                } finally {
                    _in.close();
                }
                _out.write(LINE_END.getBytes("UTF-8"));
            }
            _out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            // Volley calls getBody on its network thread; a file that cannot be read fails the
            // request through its error listener.
            throw new AuthFailureError("Cannot read the multipart file", e);
        }
        return _out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String _parsed;
        try {
            _parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            _parsed = new String(response.data);
        }
        return Response.success(_parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
