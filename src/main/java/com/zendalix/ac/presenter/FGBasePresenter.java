/*
 * Adds two fragment view lifecycle hooks, onViewCreated and onDestroyView, both empty by default,
 * on top of BasePresenter. Its constructors pass straight through.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.zendalix.ac.view.BaseView;

public class FGBasePresenter<V extends BaseView> extends BasePresenter<V> {

	public FGBasePresenter(V view) {
		super(view);
	}

	public FGBasePresenter(V view, Intent intent) {
		super(view, intent);
	}

	public FGBasePresenter(V view, Bundle args) {
		super(view, args);
	}


	/**
	 * 标识生命周期fragment 中view被创建
	 */
	public void onViewCreated() {
	}

	/**
	 * 标识生命周期fragment 中view被销毁
	 */
	public void onDestroyView() {
	}

}
