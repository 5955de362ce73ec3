/* Stand-in for the Baidu map SDK (not served as a jar): the address found for a coordinate (never asked for by the app). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
