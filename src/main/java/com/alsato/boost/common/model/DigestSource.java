package com.alsato.boost.common.model;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An item shown with its app's icon: the package names the app, and the digest keys the cached
 * icon.
 */
public interface DigestSource {

    Charset CHARSET = Charset.forName("UTF-8");

    String getPackageName();

    void updateDigest(MessageDigest digest);
}
