/*
 * Shows the saved accounts as a vertical list and lets the presenter update it through the
 * AccountsView callbacks. The presenter is built with this activity as its view, and _onCreated
 * sets up the title bar, the RecyclerView, its divider and its adapter. updateAccounts hands each
 * new list to the adapter. startLoginActivity opens the login screen and then closes every
 * activity tracked by ActivityStatckManager. An item click opens AddAccountActivity with the
 * account taken from the clicked view's tag.
 */
package com.zendalix.ac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.dialog.ActivityStatckManager;
import com.zendalix.ac.adapter.AccountsAdapter2;
import com.zendalix.ac.presenter.AccountsPresenter;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.AccountsView;

import java.util.List;

public class AccountsActivity extends BaseActivity<AccountsPresenter> implements AccountsView, AdapterView.OnItemClickListener {

    private RecyclerView mAccountsRV;
    private AccountsAdapter2 mAdapter;

    @Override
    protected AccountsPresenter createPresenter() {
        return new AccountsPresenter(this);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_accounts;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.main_menu_accounts_manger);

        mAccountsRV = findViewById(R.id.account_lv);
        LinearLayoutManager mLayoutManger = new LinearLayoutManager(this);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(UIUtils.getDrawable(R.drawable.accounts_divider));
        mAccountsRV.setLayoutManager(mLayoutManger);
        mAccountsRV.addItemDecoration(mDivider);
        // The adapter is stored in the same step that attaches it, so updateAccounts can reach it
        // from here on.
        mAccountsRV.setAdapter(mAdapter = new AccountsAdapter2());
    }

    @Override
    public void updateAccounts(List<SimpleAccount> accounts) {
        // A list that arrives before _onCreated has set the adapter is dropped, not kept for
        // later.
        if(mAdapter!=null){
            mAdapter.submitList(accounts);
        }
    }

    @Override
    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The login activity is started first, and only then does the stack manager finish every
        // tracked activity.
        ActivityStatckManager.finishAllActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddAccountActivity.class);
        // The tag stored under listview_item_id is sent as the Key_Account extra. A tag that is
        // not Parcelable throws ClassCastException here, and a missing tag sends a null extra.
        intent.putExtra("Key_Account", (Parcelable) view.getTag(R.id.listview_item_id));
        startActivity(intent);
    }
}
