/*
 * Keeps the running Application in the static ctx once onCreate runs, so helpers can reach a
 * Context.
 */
package io.cyrerex.library.activity;

import android.app.Application;

public class App extends Application {
    public static App ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }
}
