/*
 * Lists the contact entries that the presenter delivers. The base class inflates the layout, then
 * _onCreated sets up the title bar and the list with its adapter, and only after that the
 * presenter is created. Each updateDatas call replaces the list contents through submitList.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.ContactsAdapter;
import com.zendalix.ac.presenter.ContactsPresenter;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.ContactsView;

import java.util.List;

public class ContactsActivity extends BaseActivity<ContactsPresenter> implements ContactsView {

    private RecyclerView mContactsRV;
    private ContactsAdapter mAdapter;

    @Override
    protected ContactsPresenter createPresenter() {
        // The presenter receives the launch intent, the same one that supplies the title below.
        return new ContactsPresenter(this, getIntent());
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        // The title is a string resource id taken from the launch intent under "Key_Title". When
        // the intent is missing or lacks that extra, 0 is passed instead.
        setTitleText(getInt("Key_Title", 0));

        // The base findViewById searches only the inflated content layout, not the title bar.
        mContactsRV = findViewById(R.id.contacts_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(UIUtils.getDrawable(R.mipmap.header_divider_bg));
        mContactsRV.setLayoutManager(layoutManager);
        mContactsRV.addItemDecoration(decoration);
        mContactsRV.setAdapter(mAdapter = new ContactsAdapter());
    }

    ///////////////////////////
    // ContactsView Methods
    ///////////////////////////

    @Override
    public void updateDatas(List<AG300Response.FAEContactInfoItem> FAEContactInfoItems) {
        // mAdapter is assigned in _onCreated, which runs before the presenter exists, so this
        // guard only matters for calls made before then.
        if (mAdapter != null) {
            mAdapter.submitList(FAEContactInfoItems);
        }
    }
}
