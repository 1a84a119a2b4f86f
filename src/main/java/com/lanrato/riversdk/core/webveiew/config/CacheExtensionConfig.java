package com.lanrato.riversdk.core.webveiew.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Which file extensions (lower case, no dot) the web cache serves and preloads: media is never
 * cached; scripts, styles, pages, images and fonts are.
 */
public class CacheExtensionConfig {

    private static final String[] EXCLUDED = {
            "mp4", "mp3", "ogg", "avi", "wmv", "flv", "rmvb", "3gp", "wav", "m3u8", "ts", "mov", "webm"
    };

    private static final String[] CACHEABLE = {
            "html", "htm", "js", "css", "json",
            "png", "jpg", "jpeg", "gif", "bmp", "webp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "eot"
    };

    private final Set<String> excluded = new HashSet<>();
    private final Set<String> cacheable = new HashSet<>();

    public CacheExtensionConfig() {
        for (String ext : EXCLUDED) {
            excluded.add(ext);
        }
        for (String ext : CACHEABLE) {
            cacheable.add(ext);
        }
    }

    public boolean isExcluded(String ext) {
        return ext != null && excluded.contains(ext.toLowerCase());
    }

    public boolean isCacheable(String ext) {
        return ext != null && cacheable.contains(ext.toLowerCase());
    }
}
