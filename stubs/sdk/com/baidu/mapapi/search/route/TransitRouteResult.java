/* Stand-in for the Baidu map SDK (not served as a jar): transit routes (never searched by the app). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
