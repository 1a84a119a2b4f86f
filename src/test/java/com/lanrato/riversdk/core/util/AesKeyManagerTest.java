/*
 * Checks that AesKeyManager encrypts and decrypts back to the same text. It also checks that its
 * ciphertext decrypts with AesUtil under the "riversdk_key" string resource, and with a new
 * manager on which init was never called.
 */
package com.lanrato.riversdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.AesUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AesKeyManagerTest {

    @Test
    public void roundTripWithTheRiversdkKey() {
        Context context = RuntimeEnvironment.getApplication();
        AesKeyManager manager = AesKeyManager.getInstance();
        manager.init(context);
        String secret = manager.encrypt("order-42");
        // The ciphertext must differ from the plain text, and decrypting it must give the plain
        // text back.
        assertNotEquals("order-42", secret);
        assertEquals("order-42", manager.decrypt(secret));
        assertEquals("order-42", AesUtil.decrypt(secret, ResourceUtils.getString(context, "riversdk_key")));
        // Without init the key is looked up again (current Activity or ChannelConstants): the same key.
        assertEquals("order-42", new AesKeyManager().decrypt(secret));
    }
}
