/*
 * Checks that SdkLoader.createApi builds GlobalSDKApi for "global". It also checks that an
 * unregistered key or a key whose class is absent throws a RuntimeException whose message names
 * the key.
 */
package com.lanrato.riversdk.core.loader;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrato.riversdk.global.GlobalSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkLoaderTest {

    @Test
    public void createApiGivesTheGlobalPlatformAndFailsForOthers() {
        assertTrue(SdkLoader.createApi("global") instanceof GlobalSDKApi);
        // "nope" is not registered; "gm99" is registered but this build leaves its class out.
        for (String key : new String[]{"nope", "gm99"}) {
            try {
                SdkLoader.createApi(key);
                fail(key);
            } catch (RuntimeException e) {
                // The message must contain "RiverSDK:Create " followed by the key, so either
                // failure can be told apart.
                assertTrue(e.getMessage(), e.getMessage().contains("RiverSDK:Create " + key));
            }
        }
    }
}
