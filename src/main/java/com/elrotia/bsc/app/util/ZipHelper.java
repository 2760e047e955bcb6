/*
 * Decodes Base64 text into a file on disk, and reads a file back as gzip-compressed Base64 text.
 */
package com.elrotia.bsc.app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class ZipHelper {

    /**
     * Base64 文本写成文件, 目录不存在时创建
     */
    public static File convertBase64ToFile(String base64, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        // The result of mkdirs is not checked; Files.write fails if the folder still does not
        // exist.
        folder.mkdirs();
        File file = new File(folder, fileName);
        // The MIME decoder accepts line breaks in the input; an existing file of that name is
        // overwritten.
        Files.write(file.toPath(), Base64.getMimeDecoder().decode(base64));
        return file;
    }

    /**
     * 文件 gzip 压缩后转 Base64
     */
    public static String getFile64AndGzip(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(Files.readAllBytes(new File(path).toPath()));
        }
        // Encoded only after the try block closes the gzip stream, because closing writes the gzip
        // trailer.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
