package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Answer of the look-count request; nothing reads its fields.
 */
public class Count extends BaseDoc {
}
