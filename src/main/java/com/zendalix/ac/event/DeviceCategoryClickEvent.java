/*
 * Carries a category type plus either one clicked Parcelable or a list of them. Setters return
 * this so they can be chained after construction, and the getters cast to whatever Parcelable
 * subtype the caller asks for.
 */
package com.zendalix.ac.event;

import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe : 点击了选择所属类别
 */
public class DeviceCategoryClickEvent {
    private int categoryType;
    private Parcelable clickedPara;
    private ArrayList<Parcelable> clickedParaList;

    public DeviceCategoryClickEvent(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getCategoryType() {
        return categoryType;
    }

    @SuppressWarnings("unchecked")
    public <D extends Parcelable> D getClickedPara() {
        // The cast is unchecked, so asking for the wrong subtype only fails with
        // ClassCastException where the caller uses the result.
        return (D) clickedPara;
    }

    public <D extends Parcelable> DeviceCategoryClickEvent setClickedPara(@NonNull D clickedPara) {
        this.clickedPara = clickedPara;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <D extends Parcelable> ArrayList<D> getClickedParaList() {
        return (ArrayList<D>) (ArrayList) clickedParaList;
    }

    @SuppressWarnings("unchecked")
    public <D extends Parcelable> DeviceCategoryClickEvent setClickedParaList(List<D> clickedParaList) {
        // Keeps the caller's list itself rather than a copy; the cast requires an ArrayList at
        // runtime.
        this.clickedParaList = (ArrayList) clickedParaList;

        return this;
    }
}
