/*
 * Computes request signatures: the token is the lowercase hex MD5 of appKey followed by timestamp,
 * read either from name-value pairs or from a string the caller builds.
 */
package com.taltanix.daijia.consumer.client99.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 接口签名：token = md5(appKey + timestamp)
 */
public class SecurityUtils {
    public static String getToken(List<NameValuePair> params) {
        // A missing appKey or timestamp pair counts as empty text, and if a name repeats, the last
        // value wins.
        String appKey = "";
        String timestamp = "";
        for (NameValuePair pair : params) {
            if ("appKey".equals(pair.getName())) {
                appKey = pair.getValue();
            } else if ("timestamp".equals(pair.getName())) {
                timestamp = pair.getValue();
            }
        }
        return md5(appKey + timestamp);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to the full 32
            // hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
