/*
 * Turns a cache entry into an open stream over its stored file, giving null for any missing piece
 * so callers need only one check.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens the file of a cache entry (filePath/fileName); null when there is none.
 */
public class CacheFileReader {

    public static InputStream read(CacheEntry cacheEntry) {
        if (cacheEntry == null || cacheEntry.getFilePath() == null || cacheEntry.getFileName() == null) {
            return null;
        }
        File file = new File(cacheEntry.getFilePath(), cacheEntry.getFileName());
        // isFile rejects both an absent path and a directory with that name.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // This can still happen after the check, for example when the file is removed or
            // unreadable; it is treated as no file.
            return null;
        }
    }
}
