package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game's result callback: a code (1 success) and a map whose "msg" entry carries the message.
 */
public abstract class SDKCallback extends ResultCallback {

    @Override
    public abstract void onResult(int code, Map<String, String> result);
}
