/*
 * Builds one fragment page per element of a data list for a ViewPager, with
 * FragmentStatePagerAdapter saving and restoring each page's state. Subclasses supply a blank
 * fragment through newInstance and its arguments through createArgs. getItem joins the two and
 * records the fragment under its position as a weak reference, so getFragment can reach a live
 * page. updateDatas replaces the list and notifies the pager only when the contents differ.
 */
package com.zendalix.ac.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class FragmentPagerAdapter<T extends Fragment,D extends Parcelable> extends FragmentStatePagerAdapter{
    private static final String TAG = "FGPagerAdapter";
    /**
     * Weak references let a page's fragment be collected even if its entry is never removed;
     * getFragment then returns null for that position.
     */
    private SparseArray<WeakReference<Fragment>> mFragments = new SparseArray<>(3);
    protected List<D> mDatas = new ArrayList<>(3);

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public final void updateDatas(List<D> datas){
        if(mFragments == null)
            mFragments = new SparseArray<>(3);
        if(mDatas == null)
            mDatas = new ArrayList<>(3);

        // Null and empty input both clear the list, but they notify only if it held items, so
        // repeated empty updates cause no refresh.
        if(datas == null || datas.size() == 0){
            if(mDatas.size() != 0) {
                mDatas.clear();
                notifyDataSetChanged();
            }
            return;
        }

        if(mDatas.size() == 0){
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }else {
            // The size check short-circuits before the element-by-element equals, which relies on
            // D.equals; an equal list leaves every page as it is.
            if (mDatas.size() != datas.size() || !mDatas.equals(datas)) {
                mDatas.clear();
                mDatas.addAll(datas);
                notifyDataSetChanged();
            }
        }
    }


    @NonNull
    protected abstract T newInstance();
    protected abstract Bundle createArgs(@NonNull D data);
    protected abstract int getKey(@NonNull D data);


    @Override
    public final Fragment getItem(int position) {
        D data = mDatas.get(position);
        T fragment = newInstance();
        fragment.setArguments(createArgs(data));
        mFragments.put(position,new WeakReference<Fragment>(fragment));
        return fragment;
    }

    public final Fragment getFragment(int position){
        if(mFragments == null)
            return null;
        WeakReference<Fragment> wr = mFragments.get(position);
        if(wr == null)
            return null;
        return wr.get();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // so each page gets new arguments from the current list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // fragments are stored keyed by their page position
        WeakReference<Fragment> wr = mFragments.get(position);
        if(wr != null){
            Fragment fragment = wr.get();
            // An entry is removed only when it holds this exact fragment or an already-collected
            // one, so a newer fragment that getItem stored at this position survives.
            if(fragment == object){
                wr.clear();
                mFragments.remove(position);
            }else if(fragment == null){
                mFragments.remove(position);
            }
        }
        super.destroyItem(container, position, object);
    }
}
