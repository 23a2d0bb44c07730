/*
 * A form of four text fields for adding an account, or for editing one when the presenter fills it
 * in. The presenter gets the launching intent and reads it itself. Cancel closes the screen. Save
 * reads the trimmed field values and passes them to the presenter's save method. The presenter
 * calls inintLoginForm to prefill the form and backToActivity to close the screen.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.zendalix.ac.R;
import com.zendalix.ac.presenter.AddAccountPresenter;
import com.zendalix.ac.view.AddAccountView;

/**
 * 添加用户页面
 */
public class AddAccountActivity extends BaseActivity<AddAccountPresenter> implements AddAccountView {

    private EditText mAccountET;
    private EditText mPasswordET;
    private EditText mAddressET;
    private EditText mServerET;
    private Button   mCancelBTN;
    private Button   mSaveBTN;

    @Override
    protected AddAccountPresenter createPresenter() {
        // The launching intent is handed over so the presenter can read its extras, such as an
        // account sent by AccountsActivity.
        return new AddAccountPresenter(this, getIntent());
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_add_account;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleText(R.string.main_menu_add_account);

        // All form widgets are looked up inside the login_form_rlayout container rather than on
        // the whole window.
        View rlv = findViewById(R.id.login_form_rlayout);
        mAccountET = rlv.findViewById(R.id.login_account_et);
        mPasswordET = rlv.findViewById(R.id.login_password_et);
        mAddressET = rlv.findViewById(R.id.login_address_et);
        mServerET = rlv.findViewById(R.id.login_server_et);
        mCancelBTN = rlv.findViewById(R.id.login_cancel_btn);
        mSaveBTN = rlv.findViewById(R.id.login_save_btn);

        // Both buttons use this activity as their listener, and _onClick tells them apart by
        // comparing the clicked view.
        mCancelBTN.setOnClickListener(this);
        mSaveBTN.setOnClickListener(this);
    }

    @Override
    protected void _onClick(View view) {
        if (mCancelBTN == view) {
            finish();
        } else if (mSaveBTN == view) {
            // Trimming turns whitespace-only input into an empty string. No other checks are made
            // here, so every value goes to the presenter as typed.
            String account = mAccountET.getText().toString().trim();
            String password = mPasswordET.getText().toString().trim();
            String address = mAddressET.getText().toString().trim();
            String server = mServerET.getText().toString().trim();
            mPresenter.save(account, password, address, server);
        }
    }

    @Override
    public void inintLoginForm(SimpleAccount account) {
        // Filling the form in switches the title from add to modify.
        setTitleText(R.string.main_menu_modify_account);
        mAccountET.setText(account.getUsername());
        mPasswordET.setText(account.getPassword());
        mAddressET.setText(account.getAddress());
        // The server field shows the account's alias, not a separate server value.
        mServerET.setText(account.getAlias());
        // The address can't be changed while editing. Turning off focus and enabled state together
        // keeps it from being typed into or selected.
        mAddressET.setFocusable(false);
        mAddressET.setEnabled(false);
    }

    @Override
    public void backToActivity() {
        finish();
    }

}
