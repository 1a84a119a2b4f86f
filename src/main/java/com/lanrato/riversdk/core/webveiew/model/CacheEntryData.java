package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The web resource list the server gives: a version, the HTML pages served from the cache and
 * the static resources to preload.
 */
public class CacheEntryData {

    private int version;
    private List<String> htmls;
    private List<CacheEntry> lists;

    public int getVersion() {
        return version;
    }

    public List<String> getHtmls() {
        if (htmls == null) {
            htmls = new ArrayList<>();
        }
        return htmls;
    }

    public List<CacheEntry> getLists() {
        if (lists == null) {
            lists = new ArrayList<>();
        }
        return lists;
    }
}
