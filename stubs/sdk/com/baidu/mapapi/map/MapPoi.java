/* Stand-in for the Baidu map SDK (not served as a jar): a point of interest on the map (only passed to the click listener). */
package com.baidu.mapapi.map;

public class MapPoi {
}
