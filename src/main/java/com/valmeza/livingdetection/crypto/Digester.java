/*
 * Hashes a byte array with the JCA MessageDigest named by a string; Algorithm pairs each constant
 * with that name.
 */
package com.valmeza.livingdetection.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digester {

    public enum Algorithm {
        MD5("MD5");

        private final String name;

        Algorithm(String name) {
            this.name = name;
        }

        public String algorithmName() {
            return name;
        }
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        // Gets a new MessageDigest on each call, so no state carries over between calls; an
        // unknown name throws NoSuchAlgorithmException.
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
