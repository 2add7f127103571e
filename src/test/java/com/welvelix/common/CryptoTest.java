package com.welvelix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.welvelix.common.crypto.DesCrypto;
import com.welvelix.common.encoding.EncodingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void desRoundTripsAndMd5Digests() {
        String secret = DesCrypto.encrypt("hello launcher");
        assertNotEquals("hello launcher", secret);
        assertEquals("hello launcher", DesCrypto.decrypt(secret));
        String keyed = DesCrypto.encrypt("0123456789abcdef", "payload");
        assertEquals("payload", DesCrypto.decrypt("0123456789abcdef", keyed));
        assertNotEquals("payload", DesCrypto.decrypt("fedcba9876543210", keyed));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DesCrypto.md5("abc"));
    }

    @Test
    public void encodingTransliteratesChinese() {
        assertEquals("ZHONGGUOab1", EncodingUtils.encode("中国ab1"));
    }
}
