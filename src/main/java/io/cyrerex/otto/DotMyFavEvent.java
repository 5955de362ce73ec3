/*
 * Empty class with no fields; only its type is carried.
 */
package io.cyrerex.otto;

public class DotMyFavEvent {
    }
