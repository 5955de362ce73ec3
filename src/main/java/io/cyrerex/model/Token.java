/*
 * Holds a secretKey that has a getter but no setter in this class.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class Token extends BaseDoc{
    private String secretKey;

    public String getSecretKey() {
        return secretKey;
    }
}
