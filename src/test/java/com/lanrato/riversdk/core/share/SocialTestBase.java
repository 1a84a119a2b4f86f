/*
 * Shared setup for the share tests. Before each test the SDK is initialised and both social hosts
 * in its config map are pointed at the test server. Every social stub is reset, with LINE marked
 * installed, and SocialShareManager is released for the activity. Result captures one callback
 * answer and await polls until it arrives; calls filters the server's recorded requests by path.
 */
package com.lanrato.riversdk.core.share;

import com.lanrato.riversdk.core.SdkTestBase;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.server.SocialRoutes;
import com.lanrato.riversdk.stubs.FacebookGraphStub;
import com.lanrato.riversdk.stubs.FacebookShareStub;
import com.lanrato.riversdk.stubs.KakaoLinkStub;
import com.lanrato.riversdk.stubs.LineStub;
import com.lanrato.riversdk.stubs.SignInService;
import com.lanrato.riversdk.stubs.TwitterStub;

import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A started SDK on a game Activity (server stand-in from SdkTestBase) and clean social stand-ins.
 */
public abstract class SocialTestBase extends SdkTestBase {

    /** One SDKCallback answer. */
    public static class Result extends SDKCallback {
        /**
         * map stays null until onResult runs, and await relies on that.
         */
        public int code;
        public Map<String, String> map;

        @Override
        public void onResult(int code, Map<String, String> result) {
            this.code = code;
            this.map = result;
        }
    }

    protected DataMap config;

    @Before
    public void startSocial() throws Exception {
        initSdk();
        config = SdkInformation.getInstance().getConfigMap();
        // Both social host keys get the test server's url, the Facebook one and the general one.
        config.putData("FBSOCIAL_APP_HOST", server.url());
        config.putData("SOCIAL_APP_HOST", server.url());
        FacebookShareStub.get().reset();
        FacebookGraphStub.get().reset();
        FacebookGraphStub.get().resetFriends();
        KakaoLinkStub.get().reset();
        TwitterStub.get().reset();
        LineStub.get().reset();
        LineStub.get().setInstalled(true);
        SignInService.reset();
        // Releasing the manager for the activity means each test starts from a released
        // SocialShareManager.
        SocialShareManager.getInstance().release(activity);
    }

    protected static Result await(Result result) {
        // Arrival is judged by the map, even an empty one, since code 0 is both the field's
        // default and a failure result.
        await(() -> result.map != null);
        return result;
    }

    /** The server's answered requests to a path, oldest first. */
    protected List<SocialRoutes.Call> calls(String path) {
        List<SocialRoutes.Call> calls = new ArrayList<>();
        for (SocialRoutes.Call call : SocialRoutes.calls(server)) {
            // Exact path match; the server's order is kept, so get(0) is the oldest call.
            if (call.path.equals(path)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** A readable picture file in the app's storage. */
    protected File picture(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight fixed bytes are written, so the file exists and can be read.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        return file;
    }
}
