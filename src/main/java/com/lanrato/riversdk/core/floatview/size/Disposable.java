package com.lanrato.riversdk.core.floatview.size;

/**
 * Something that holds listeners or resources until it is disposed.
 */
public interface Disposable {

    void dispose();
}
