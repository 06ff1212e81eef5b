// Stand-in for Filament's DisplayHelper (see README): there is no display timing to hand on.
package com.google.android.filament.android;

import android.content.Context;
import android.view.Display;

import com.google.android.filament.Renderer;

public class DisplayHelper {
    public DisplayHelper(Context context) {}

    public void attach(Renderer renderer, Display display) {}

    public void detach() {}
}
