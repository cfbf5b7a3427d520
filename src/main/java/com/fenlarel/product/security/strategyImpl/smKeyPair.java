/*
 * Holds a private and a public key string, both set only through the constructor.
 */
package com.fenlarel.product.security.strategyImpl;

public class smKeyPair {

    private String priKey;

    private String pubKey;

    public smKeyPair(String priKey, String pubKey) {
        this.priKey = priKey;
        this.pubKey = pubKey;
    }
}
