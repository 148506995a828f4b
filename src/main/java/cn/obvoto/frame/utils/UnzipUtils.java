/*
 * Streams a zip file entry by entry into a folder, creating directories as needed, and turns the
 * outcome into a status code instead of throwing. Failures are sorted by the exception. An
 * EOFException, or an IOException whose message names EOF, means a truncated file. A message
 * naming ENOSPC or no space left means a full disk. Anything else is a general error.
 */
package cn.obvoto.frame.utils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件
 */
public class UnzipUtils {
    public static final int UNZIP_SUCCESS = 1;
    /**
     * 没有更多空间
     */
    public static final int UNZIP_NO_SPACE = 12;
    /**
     * 文件没有正常结束（下载不完整）
     */
    public static final int UNZIP_EOF = -99;
    /**
     * 其他错误，或不是zip文件
     */
    public static final int UNZIP_ERROR = 0;

    /**
     * Extracts zipFile into folderPath (entry paths kept) and returns one of the codes above.
     */
    public static int unZip(File zipFile, String folderPath) {
        int _entries = 0;
        ZipInputStream _zis = null;
        try {
            _zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            // One buffer serves every entry, so no new array is allocated per file.
            byte[] _buffer = new byte[8192];
            ZipEntry _entry;
            while ((_entry = _zis.getNextEntry()) != null) {
                ++_entries;
                File _target = new File(folderPath, _entry.getName());
                if (_entry.isDirectory()) {
                    _target.mkdirs();
                    continue;
                }
                // Parent folders are created here for entries whose directory entry is absent or
                // comes later.
                _target.getParentFile().mkdirs();
                OutputStream _os = new FileOutputStream(_target);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes only this entry's data.
                    copy(_zis, _os, _buffer);
                } finally {
                    _os.close();
                }
            }
        } catch (EOFException e) {
            return UNZIP_EOF;
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null", so contains is never
            // called on null.
            String _msg = String.valueOf(e.getMessage());
            if (_msg.contains("ENOSPC") || _msg.contains("No space left")) {
                return UNZIP_NO_SPACE;
            }
            // A stored (uncompressed) entry cut short ends in a ZipException "unexpected EOF".
            return _msg.contains("EOF") ? UNZIP_EOF : UNZIP_ERROR;
        } finally {
            if (_zis != null) {
                try {
                    _zis.close();
                } catch (IOException e) {
                }
            }
        }
        // A file that is no zip at all reads as one without entries.
        return _entries > 0 ? UNZIP_SUCCESS : UNZIP_ERROR;
    }

    private static void copy(InputStream is, OutputStream os, byte[] buffer) throws IOException {
        int _len;
        while ((_len = is.read(buffer)) != -1) {
            os.write(buffer, 0, _len);
        }
    }
}
