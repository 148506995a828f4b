/*
 * Small HTTP server built on NanoHTTPD that answers each request with a file from the game
 * directory, opened by appending the request path to BrainsUtils.getGameParentDir(). Paths
 * containing .. are refused with 403, and files that cannot be opened give 404. Text types are
 * read whole into a string; every other type is streamed from the open file with the MIME type
 * derived from its extension.
 */
package cn.com.evlezo.brains.game.utils;

import android.webkit.MimeTypeMap;

import cn.com.evlezo.brains.other.utils.BrainsUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 游戏 httpd
 */
public class GameHttpd extends NanoHTTPD {

    private final boolean DEBUG = false;

    private final Logger log = Logger.getLogger(GameHttpd.class.getSimpleName());

    public GameHttpd(int port) {
        super(port);
    }

    @Override
    public Response serve(String uri, Method method,
                          Map<String, String> headers, Map<String,
            String> parms, Map<String, String> files) {
        // 禁止访问游戏目录之外的文件
        if (uri.contains("..")) {
            return new Response(Response.Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "Forbidden");
        }

        String html = null;
        InputStream is = null;
        // A missing or unreadable file raises an IOException here and ends the request with 404.
        try {
            is = new FileInputStream(BrainsUtils.getGameParentDir() + uri);
        } catch (IOException e1) {
            log.error("打开地址失败 uri == " + uri, e1);
            return new Response(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }

        Response response;
        // The MIME type comes only from the uri's extension, so .html maps to text/html, and an
        // unknown extension gives null.
        String _mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
        // Only types containing text are buffered; a null type goes to the streaming branch and is
        // sent with a null content type.
        if (_mimeType != null && _mimeType.contains("text")) {
            try {
                // available() is taken as the file length, and the bytes are decoded with the
                // platform default charset.
                byte[] b = new byte[is.available()];
                is.read(b);
                is.close();
                html = new String(b);
            } catch (IOException e) {
                log.error("读取文件失败 uri == " + uri, e);
            }
            // This constructor uses NanoHTTPD's default OK status and HTML MIME type; html is
            // still null if reading failed.
            response = new Response(html);
        } else {
            // The stream is left open and handed to NanoHTTPD, which reads from it while sending
            // the body.
            response = new Response(Response.Status.OK, _mimeType, is);
        }

        return response;
    }
}
