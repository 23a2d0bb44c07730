/*
 * Shows the accounts in an expandable list for notification setup, with the data pushed in by the
 * presenter through updateDatas. Group clicks are handled here instead of by the list's default
 * behaviour, so tapping a group header toggles it between expanded and collapsed.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.NotifySetupAdapter;
import com.zendalix.ac.presenter.NotifySetupPresenter;
import com.zendalix.ac.view.NotifySetupView;

import java.util.List;

public class NotifySetupActivity extends BaseActivity<NotifySetupPresenter> implements NotifySetupView, ExpandableListView.OnGroupClickListener {

    private ExpandableListView mNotifySetupELV;
    private NotifySetupAdapter mAdapter;

    @Override
    protected NotifySetupPresenter createPresenter() {
        // Unlike the other screens, this presenter is given only the view and not the launch
        // intent.
        return new NotifySetupPresenter(this);
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.main_menu_notifies_setup);

        mNotifySetupELV = findViewById(R.id.notify_setup_elv);
        mNotifySetupELV.setOnGroupClickListener(this);
        mAdapter = new NotifySetupAdapter();
        mNotifySetupELV.setAdapter(mAdapter);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true tells ExpandableListView that the click is consumed, so its own toggling
        // does not run as well. Expanding is animated, and collapsing is not.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition, true);
        }
        return true;
    }

    @Override
    public void updateDatas(List<SimpleAccount> accounts) {
        if (mAdapter != null) {
            // The list view is passed along with the accounts, and nothing changes if the adapter
            // has not been created yet.
            mAdapter.updateDatas(accounts, mNotifySetupELV);
        }
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_notify_setup;
    }

}
