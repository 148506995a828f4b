package cn.obvoto.frame.utils;

import java.io.File;

/**
 * 本地文件清理
 */
public class DataClearManager {

    /**
     * Deletes everything under filePath; the path itself too when deleteThisPath.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File _file = new File(filePath);
        File[] _children = _file.listFiles();
        if (_children != null) {
            for (File _child : _children) {
                deleteFolderFile(_child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            _file.delete();
        }
    }

    /**
     * Total size in bytes of the files under file (or of file itself).
     */
    public static long getFolderSize(File file) {
        File[] _children = file.listFiles();
        if (_children == null) {
            return file.length();
        }
        long _size = 0;
        for (File _child : _children) {
            _size += getFolderSize(_child);
        }
        return _size;
    }
}
