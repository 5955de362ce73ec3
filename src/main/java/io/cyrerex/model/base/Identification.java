/*
 * Generic contract for types that expose an id of type T through getId and setId.
 */
package io.cyrerex.model.base;

public interface Identification<T> {
    public T getId();
    public void setId(T id);
}
