/*
 * Writes a zip archive of one file or of a folder tree. addDir walks folders recursively and
 * addFile streams each file into its own entry, named with "/"-separated prefixes. The archive and
 * each input stream are closed in finally blocks, and any IOException reaches the caller.
 */
package com.lanrato.riversdk.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a whole folder.
 */
public class ZipUtils {

    /**
     * Zips sourcePath (a file, or a folder with everything below it, entries named relative to
     * the folder) into zipPath.
     *
     * @return false when the source does not exist
     */
    public static boolean zip(String sourcePath, String zipPath) throws IOException {
        File source = new File(sourcePath);
        if (!source.exists()) {
            return false;
        }
        File zipFile = new File(zipPath);
        if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
            // If the folder cannot be made, the FileOutputStream below throws instead.
            zipFile.getParentFile().mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            if (source.isDirectory()) {
                // The empty prefix puts the folder's contents at the archive root. A folder "logs"
                // holding "a.txt" and "sub/b.txt" yields the entries "a.txt" and "sub/b.txt",
                // without "logs/".
                addDir(out, source, "");
            } else {
                addFile(out, source, source.getName());
            }
        } finally {
            out.close();
        }
        return true;
    }

    private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles is null when the folder cannot be read, and that folder is then skipped. Empty
        // folders add no entry, because only files get entries.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addDir(out, file, prefix + file.getName() + "/");
            } else {
                addFile(out, file, prefix + file.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String entryName) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
