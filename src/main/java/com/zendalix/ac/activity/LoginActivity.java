/*
 * Collects account, password, address and server entries and hands them, trimmed, to the presenter
 * when the submit button is pressed. The presenter then works through the LoginView callbacks: it
 * asks for permissions through the base permission helper, shows and dismisses a loading dialog,
 * and finally opens the main screen. Pressing back exits the whole application rather than just
 * closing this screen.
 */
package com.zendalix.ac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendalix.ac.R;
import com.zendalix.ac.app.App;
import com.zendalix.ac.presenter.LoginPresenter;
import com.zendalix.ac.view.LoginView;
import com.obbefen.compat.permissionutil.PermissionInterface;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView {

    private EditText mAccountET;
    private EditText mPasswordET;
    private EditText mAddressET;
    private EditText mServerET;
    private Button mSubmitBTN;

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        View loginFormView = findViewById(R.id.login_form_rlayout);
        mAccountET = loginFormView.findViewById(R.id.login_account_et);
        mPasswordET = loginFormView.findViewById(R.id.login_password_et);
        mAddressET = loginFormView.findViewById(R.id.login_address_et);
        mServerET = loginFormView.findViewById(R.id.login_server_et);
        mSubmitBTN = loginFormView.findViewById(R.id.login_submit_btn);
        // Only the submit button is registered for clicks, and _onClick checks for that same view.
        mSubmitBTN.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this screen, App.trulyExitApplication is called
        // to end the application itself.
        App.trulyExitApplication();
    }

    @Override
    protected void _onClick(View view) {
        if (view == mSubmitBTN) {
            // Every field is trimmed, so leading or trailing spaces typed into any of the four
            // fields are never passed on. The argument order is account, password, address,
            // server.
            mPresenter.submit(mAccountET.getText().toString().trim(), mPasswordET.getText().toString().trim(), mAddressET.getText().toString().trim(), mServerET.getText().toString().trim());
        }
    }

    @Override
    public void requestPermission(@NonNull PermissionInterface pi) {
        // Permission requests from the presenter go through the helper provided by the base
        // activity, passing along its callback interface.
        getPermissionHelper().requestPermissions(pi);
    }

    @Override
    public void showProgress() {
        showLoadingDialog(this);
    }

    @Override
    public void dismissProgress() {
        dismissLoadingDialog();
    }

    @Override
    public void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_login;
    }

}
