// Stand-in for the framework's security helpers: the password form sent to the server (Base64 of its UTF-8 bytes) and the answer to a login challenge (SHA-256 of user, password and challenge, in hex).
package com.adventnet.security;

import java.security.MessageDigest;
import java.util.Base64;

import com.adventnet.security.authentication.AuthenticationException;

public class AuthUtil {

    public static String encryptString(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptString(String text, String key) {
        try {
            return new String(Base64.getDecoder().decode(text), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChallengeKey(String user, String password, String challenge) throws AuthenticationException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((user + ":" + password + ":" + challenge).getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AuthenticationException(e.toString());
        }
    }
}
