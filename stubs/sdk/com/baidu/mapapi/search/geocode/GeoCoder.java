/* Stand-in for the Baidu map SDK (not served as a jar): geocoding without Baidu's service. An address
 * is found when it is a "lat,lon" pair or when it is listed in the system property baidu.geocode
 * ("address=lat,lon;address=lat,lon"); otherwise the result is RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(find(option.address));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static LatLng find(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String query = address.trim();
        LatLng pair = parse(query);
        if (pair != null) {
            return pair;
        }
        String table = System.getProperty("baidu.geocode", "");
        for (String entry : table.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && query.equals(entry.substring(0, eq).trim())) {
                return parse(entry.substring(eq + 1));
            }
        }
        return null;
    }

    private static LatLng parse(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
