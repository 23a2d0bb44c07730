/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.renderer.Renderer (the app uses a
 * modified 3.0.x build that no registry serves). Base of the axis renderers.
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {

    protected ViewPortHandler mViewPortHandler;

    public Renderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }
}
