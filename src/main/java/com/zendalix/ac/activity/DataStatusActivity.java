/*
 * Shows a vertical list of data status items, separated by dividers, for a presenter that is built
 * with this screen's launch intent and reports back through DataStatusView. _onCreated wires up
 * the views and creates the adapter. After that, each updateDatas call gives the list to the
 * adapter, shows the no-data text when the list is empty, and hides the loading animation.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.DataStatusAdapter;
import com.zendalix.ac.presenter.DataStatusPresenter;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.DataStatusView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DataStatusActivity extends BaseActivity<DataStatusPresenter> implements DataStatusView {

    private GifImageView mLoadingGIFV;
    private TextView mNoDataTipsTV;
    private RecyclerView mDataStatusRV;
    private DataStatusAdapter mAdapter;

    @Override
    protected DataStatusPresenter createPresenter() {
        return new DataStatusPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        setTitleBackDrawable(R.mipmap.back_sign);
        // The second title button is hidden with INVISIBLE rather than GONE, so it still takes up
        // its space in the title layout.
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.data_status_title);

        mLoadingGIFV = findViewById(R.id.loading_gifv);
        mNoDataTipsTV = findViewById(R.id.no_data_tv);
        mDataStatusRV = findViewById(R.id.data_status_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mDataStatusRV.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.datas_h_divider));
        mDataStatusRV.addItemDecoration(itemDecoration);

        mAdapter = new DataStatusAdapter();
        mDataStatusRV.setAdapter(mAdapter);
    }

    @Override
    public void updateDatas(List<AG300Response.DataStatusInfoItem> statusList) {
        if(mAdapter != null) {
            // The adapter receives the list exactly as delivered, and the empty check below alone
            // decides whether the no-data text appears.
            mAdapter.submitList(statusList);
        }

        boolean noData = CommonUtils.isEmpty(statusList);
        mNoDataTipsTV.setVisibility(noData ? View.VISIBLE : View.GONE);
        // The loading animation is hidden after every result, whether or not it holds items, so an
        // empty result ends on the no-data text instead of a spinner.
        mLoadingGIFV.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_data_status;
    }

}
