/*
 * Writes values through SpUtils the same way preload stores them, then reads them back through
 * SpUtils and AliMamaConfig. The checks cover a plain value, a value stored in AES-encrypted form
 * and a key that was never written.
 */
package com.dalviria.easyandroid.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalviria.easyandroid.easyjni.EasyJinUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote config as preload stores it: plain and encrypted values, and missing keys. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptedValuesRoundTripAndMissingKeysGiveTheDefault() {
        SpUtils.putEncryptedString(context, "sp_cur_user", "{\"userId\":\"7\"}");
        assertEquals("{\"userId\":\"7\"}", SpUtils.getEncryptedString(context, "sp_cur_user", ""));

        // The secret is stored in its aesEncrypt form, so getConfigSecret must decrypt it to
        // return the plain text.
        SpUtils.putString2(context, "social_qq_appsecret", EasyJinUtils.aesEncrypt("s3cret"));
        assertEquals("s3cret", AliMamaConfig.getConfigSecret(context, "social_qq_appsecret"));

        SpUtils.putString2(context, "page_size", "30");
        assertEquals("30", AliMamaConfig.getConfig(context, "page_size"));
        // A missing key gives a different default from each reader: "" from getConfig, the
        // caller's default from getEncryptedString and null from getConfigSecret.
        assertEquals("", AliMamaConfig.getConfig(context, "no_such_key"));
        assertEquals("fallback", SpUtils.getEncryptedString(context, "no_such_key", "fallback"));
        assertNull(AliMamaConfig.getConfigSecret(context, "no_such_key"));
    }
}
