package com.lanrato.riversdk.core.webveiew.manager;

/**
 * Decides which URLs the web cache may intercept at all.
 */
public interface WebResourceFilter {

    boolean accept(String url);
}
