/* Stand-in for the Baidu map SDK (not served as a jar): a geocoding request. */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String address;

    /**
     * The city is ignored in this stub, while Baidu's geocoder searches within it.
     */
    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
