package cn.obvoto.frame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UnzipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream os = new FileOutputStream(f);
        os.write(data);
        os.close();
        return f;
    }

    @Test
    public void codesForGoodTruncatedAndNonZip() throws Exception {
        byte[] page = new byte[20000];
        new Random(1).nextBytes(page);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        zos.putNextEntry(new ZipEntry("index.html"));
        zos.write(page);
        zos.close();
        byte[] zip = bos.toByteArray();

        String out = tmp.newFolder("game").getAbsolutePath();
        assertEquals(1, UnzipUtils.unZip(write("ok.zip", zip), out));
        assertTrue(new File(out, "index.html").length() == page.length);

        assertEquals(-99, UnzipUtils.unZip(write("cut.zip", Arrays.copyOf(zip, zip.length / 2)),
                tmp.newFolder("cut").getAbsolutePath()));
        assertEquals(0, UnzipUtils.unZip(write("page.zip", "<html></html>".getBytes("UTF-8")),
                tmp.newFolder("bad").getAbsolutePath()));
    }
}
