/*
 * Base for the view interfaces; as a LifecycleOwner, each view exposes its lifecycle.
 */
package com.zendalix.ac.view;

import android.arch.lifecycle.LifecycleOwner;

public interface BaseView extends LifecycleOwner {//这里继承 LifecycleOwner
}
