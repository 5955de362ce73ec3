/*
 * Declares an empty public class with no fields or methods.
 */
package io.cyrerex.library.api;

public class Client {
}
