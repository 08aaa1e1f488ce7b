package com.cymelia.ippstack;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests a stream with MD5, as Digest authentication needs.
 */
public class Digester {

    /**
     * Returns the MD5 of the stream's bytes as 32 lowercase hex digits, leading zeros kept.
     */
    public String digest(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) != -1) {
            md.update(buf, 0, n);
        }
        return String.format("%032x", new BigInteger(1, md.digest()));
    }
}
