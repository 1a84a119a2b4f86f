/*
 * Derives a lowercase file extension from a URL and maps it to a MIME type, answering js itself
 * and deferring other extensions to Android's MimeTypeMap.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypes {

    /**
     * 获得url当中的文件后缀
     * @return 后缀字符串不带点
     */
    public static String getFileExtension(String url) {
        // url must not be null, since toLowerCase runs before any check. Example:
        // Path/App.JS?v=2#top loses #top, then ?v=2, then path/, leaving app.js and returning js;
        // a '#' or '?' at index 0 is not stripped.
        String _url = url.toLowerCase();
        if (!TextUtils.isEmpty(_url)) {
            int last_sharp = _url.lastIndexOf('#');
            if (0 < last_sharp)
                _url = _url.substring(0, last_sharp);
        }
        if (!TextUtils.isEmpty(_url)) {
            int last_quest = _url.lastIndexOf('?');
            if (0 < last_quest)
                _url = _url.substring(0, last_quest);
        }
        if (!TextUtils.isEmpty(_url)) {
            int last_slash = _url.lastIndexOf('/');
            _url = (0 <= last_slash) ? _url.substring(last_slash + 1) : _url;
        }
        if (!_url.isEmpty()) {
            int last_dot = _url.lastIndexOf('.');
            if (0 <= last_dot)
                return _url.substring(last_dot + 1);
        }
        return "";
    }

    /**
     * 获得url当前文件后缀的mimeTypes
     */
    public static String getMimeType(String url) {
        if("js".equals(MimeTypes.getFileExtension(url))){
            return "application/javascript";
        }
        // MimeTypeMap returns null for extensions it does not know.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypes.getFileExtension(url));
    }

    /**
     * 获得文件后缀的mimeTypes,
     * @param fileExtension 文件后缀，不带.
     * @return mimeType，未知时为null
     */
    public static String getMimeTypeFromExtension(String fileExtension) {
        if("js".equals(fileExtension)){
            return "application/javascript";
        }

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }
}
