package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful response into the value a callback receives. Runs on the network thread.
 */
public interface Parser<T> {

    T parse(Response response) throws IOException;
}
