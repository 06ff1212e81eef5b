/*
 * Shows the dashboard layout, starts loading the car model and its star environment into the car
 * view, and passes resume, pause and destroy on to that view.
 */
package com.hc.caninfo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: shows the dashboard layout and drives the car view through the activity's
 * lifecycle.
 */
public class DigitalMeterActivity extends Activity {

    private FilamentCarView mCarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digitalmeter_192);
        mCarView = findViewById(R.id.filament_surface);
        // No completion listener is given; the tests read 1.5 back as the car's scale and -1.5 as
        // its height, and this parameter set loads 20 warp tiles.
        mCarView.loadResourcesAsync(new FilamentCarView.ModelParams("car.glb", false, 1.5f, -1.5f, -90.0f,
                null, null, null, null, "stars.glb", true), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCarView.onResume();
    }

    @Override
    protected void onPause() {
        mCarView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCarView.onDestroy();
        super.onDestroy();
    }
}
