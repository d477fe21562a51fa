/*
 * Reads a whole file into memory at once, and read failures propagate as exceptions.
 */
package util;

import java.io.File;
import java.nio.file.Files;

/**
 * 文件读写
 */
public class FileUtil {

    public static byte[] readBytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
