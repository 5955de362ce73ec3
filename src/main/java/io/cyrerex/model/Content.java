package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Answer of the version check.
 */
public class Content extends BaseDoc {
    /**
     * Defaults to null, so callers check it before reading version codes.
     */
    private Android android;

    public Android getAndroid() {
        return android;
    }
}
