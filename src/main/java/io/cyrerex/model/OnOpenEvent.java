/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package io.cyrerex.model;

public class OnOpenEvent {
}
