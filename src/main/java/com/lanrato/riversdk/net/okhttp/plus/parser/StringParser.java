package com.lanrato.riversdk.net.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the whole body as text; an answer without body gives "".
 */
public class StringParser implements Parser<String> {

    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
