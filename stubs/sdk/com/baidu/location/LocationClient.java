/* Stand-in for the Baidu location SDK (not served as a jar): the device's position comes from the system property
 * baidu.location ("lat,lon,city[,district]"), by default a fixed point in Beijing. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * After start() the fix is delivered once on the main thread to every registered listener (unless stop() comes first).
 */
public class LocationClient {

    public static final String PROPERTY = "baidu.location";
    private static final String DEFAULT = "39.915119,116.403963,北京市,东城区";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation(option.needAddress);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    /**
     * The configured position; city and district only when the address was asked for.
     */
    public static BDLocation currentLocation(boolean withAddress) {
        String[] parts = System.getProperty(PROPERTY, DEFAULT).split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lon = Double.parseDouble(parts[1].trim());
        String city = withAddress && parts.length > 2 ? parts[2].trim() : null;
        String district = withAddress && parts.length > 3 ? parts[3].trim() : null;
        // Every fix here reports a 30 m radius, unlike Baidu's, whose radius follows each fix's
        // accuracy.
        return new BDLocation(lat, lon, 30f, city, district);
    }
}
