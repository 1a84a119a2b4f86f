package com.lanrato.riversdk.core.webveiew.model;

/**
 * One web resource of the cache: its URL and content hash as the resource list gives them, and
 * where it is stored on disk.
 */
public class CacheEntry {

    private String url;
    private String hash;
    private boolean html;
    private String filePath;
    private String fileName;

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "CacheEntry{url=" + url + ", hash=" + hash + ", html=" + html
                + ", filePath=" + filePath + ", fileName=" + fileName + "}";
    }
}
