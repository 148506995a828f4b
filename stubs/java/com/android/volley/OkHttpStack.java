// Replacement for VolleyPlus' com.android.volley.OkHttpStack: a Volley HttpStack that sends each
// request through the app's OkHttp 2 client and hands the reply back as an org.apache.http response.
package com.android.volley;

import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs each Volley request through a clone of the shared OkHttp 2 client that carries that
 * request's timeout. The request's headers and the extra headers are merged, so an extra header
 * replaces one of the same name. The OkHttp reply becomes a BasicHttpResponse whose entity streams
 * the body, and SPDY_3 is reported as protocol SPDY/3.1.
 */
public class OkHttpStack implements HttpStack {

    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        this.mClient = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // A copy of the shared client carries this request's timeout.
        OkHttpClient _client = mClient.clone();
        int _timeoutMs = request.getTimeoutMs();
        _client.setConnectTimeout(_timeoutMs, TimeUnit.MILLISECONDS);
        _client.setReadTimeout(_timeoutMs, TimeUnit.MILLISECONDS);
        _client.setWriteTimeout(_timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder _builder = new com.squareup.okhttp.Request.Builder();
        _builder.url(request.getUrl());
        Map<String, String> _headers = new HashMap<String, String>();
        _headers.putAll(request.getHeaders());
        _headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> _header : _headers.entrySet()) {
            _builder.addHeader(_header.getKey(), _header.getValue());
        }
        setConnectionParametersForRequest(_builder, request);

        Response _response = _client.newCall(_builder.build()).execute();

        BasicHttpResponse _result = new BasicHttpResponse(new BasicStatusLine(
                parseProtocol(_response.protocol()), _response.code(), _response.message()));
        _result.setEntity(entityFromOkHttpResponse(_response));
        Headers _responseHeaders = _response.headers();
        for (int i = 0; i < _responseHeaders.size(); i++) {
            _result.addHeader(_responseHeaders.name(i), _responseHeaders.value(i));
        }
        return _result;
    }

    private static BasicHttpEntity entityFromOkHttpResponse(Response response) throws IOException {
        BasicHttpEntity _entity = new BasicHttpEntity();
        ResponseBody _body = response.body();
        _entity.setContent(_body.byteStream());
        _entity.setContentLength(_body.contentLength());
        _entity.setContentEncoding(response.header("Content-Encoding"));
        if (_body.contentType() != null) {
            _entity.setContentType(_body.contentType().toString());
        }
        return _entity;
    }

    @SuppressWarnings("deprecation")
    private static void setConnectionParametersForRequest(com.squareup.okhttp.Request.Builder builder,
            Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // A body decides between GET and POST, as Volley's HurlStack does.
                byte[] _postBody = request.getPostBody();
                if (_postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()),
                            _postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
        // OkHttp wants a body on POST, PUT and PATCH, so a request without one sends an empty body.
        byte[] _body = request.getBody();
        if (_body == null) {
            _body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), _body);
    }

    private static ProtocolVersion parseProtocol(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
        }
        throw new IllegalStateException("Unknown protocol " + protocol);
    }
}
