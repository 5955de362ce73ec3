/*
 * Holds a latitude and longitude in degrees, readable through getters only, since the class
 * declares no setters.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

/**
 * Geographic position in degrees.
 */
public class Loc extends BaseDoc {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
