package com.renlera.track;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide request queue and the stack of open activities.
 */
public class TrackApplication extends Application {

    /**
     * Set in onCreate, and null before the application is created.
     */
    private static TrackApplication instance;

    private RequestQueue requestQueue;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TrackApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on the first call and reused after that.
        if (requestQueue == null) {
            // Built by hand: Volley.newRequestQueue also names the legacy Apache HTTP client.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice keeps two entries; each removeActivity takes out only
        // one.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity; one started just before is created after this and stays.
     */
    public void clearStackActivity() {
        // Loops over a copy, so a removeActivity during the loop cannot disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
