/* Stand-in for the Baidu map SDK (not served as a jar): a marker icon. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
