/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (modified 3.0.x build,
 * not served by any registry). The app only disables it; the stand-in charts never draw a legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
