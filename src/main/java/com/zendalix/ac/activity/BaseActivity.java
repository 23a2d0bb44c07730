package com.zendalix.ac.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.SDKBaseActivity;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.dialog.ActivityStatckManager;
import com.zendalix.ac.activity.dialog.AlarmNotifyDialog;
import com.zendalix.ac.app.App;
import com.zendalix.ac.presenter.BasePresenter;
import com.zendalix.ac.presenter.GlobalNotifyPresenter;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.GlobalNotifyView;
import com.obbefen.compat.permissionutil.PermissionHelper;

/**
 * Activity 基类
 *
 * 1. 在 {@link SDKBaseActivity} 基础上再做一层封装
 * 2. 在于配合 {@link BasePresenter} 实现 MVP 模式
 * 3. 自定义 AlertDialog
 */
@SuppressLint("Registered")
public class BaseActivity<P extends BasePresenter> extends SDKBaseActivity implements View.OnClickListener, GlobalNotifyView {

    // TitleBar
    protected ImageButton mBackBTN;
    protected ImageButton mHomeBTN;
    protected TextView mTitleTV;
    protected ImageView mLogoIV;
    protected ViewGroup mTitleLayout;
    protected ViewGroup mContent;

    // Presenter
    protected P mPresenter;

    // AlertDialog
    private AlertDialog mLoadingDialog = null;

    // PermissionHelper
    private PermissionHelper mPermissionHelper;

    // Global Notify
    private GlobalNotifyPresenter mGlobalNotifyPresenter;
    private AlarmNotifyDialog mAlarmNotifyDialog;

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // @ Super Methods
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    final protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fixed order: super first, then the _beforeCreated hook, so that hook runs after the
        // framework's onCreate. Then the stack push, then the base layout, then _onCreated. The
        // presenter is created last, so mPresenter is still null inside both hooks. onCreate is
        // final, so subclasses use these hooks instead.
        super.onCreate(savedInstanceState);

        _beforeCreated(savedInstanceState);

        // 将当前 Activity 加入 Activity 堆栈管理
        ActivityStatckManager.pushActivity(this);

        // Setup ContentView
        setContentView(getBaseLayoutResId());

        _onCreated(savedInstanceState);

        // !require setContentView(int) execute be before.
        onCreatePresenter();
    }

    /**
     * !@Override
     * 子 Activity 界面主体 LayoutId
     *
     * @return
     */
    protected int getContentLayoutResId() {
        // setContentView inflates this id into mContent whenever the base layout is used, so
        // subclasses that keep activity_base must return a real layout here.
        return 0;
    }

    /**
     * !@Override
     * 创建当前 Activity 所需要使用的 Presenter, 与 View 进行绑定
     *
     * @return
     */
    protected P createPresenter() {
        return null;
    }

    /**
     * Activity 顶层布局, 作为子 Activity 的父容器, 方便统一加入 TitleBar 与状态栏, 不建议使用此方法修改
     * 若需要修改建议创建新的 Activity 并 Extend 此类
     *
     * @return
     */
    protected int getBaseLayoutResId() {
        return R.layout.activity_base;
    }

    /**
     * 子类可重写此方法
     * 在 Activity onCreate() 被调用前执行
     *
     * @param savedInstanceState
     */
    protected void _beforeCreated(@Nullable Bundle savedInstanceState) {
    }

    /**
     * 子类可重写此方法
     * 在 Activity onCreate() 被调用时执行
     *
     * @param savedInstanceState
     */
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
    }

    /**
     * 子类可重写此方法
     * onClick(View) 未处理按钮点击时执行此方法
     *
     * @param view
     */
    protected void _onClick(View view) {
    }

    ///////////////
    // Override //
    /////////////

    /**
     * 替换使用的布局文件
     * <p>
     * 1. 在这里将根据 Layout ID 将布局文件包裹在统一的 TitleBar 上
     * 2. 填充 TitleBar 并根据 TitleBar 的 ID 关联到控件上
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // set activity layout fitSystemWindow.
        setAppRootLayoutFitSystemWindow();

        // Title bar fields and mContent are bound only for the base layout. With any other layout
        // they stay null, which is why every TitleBar helper checks for null.
        if (layoutResID == R.layout.activity_base) {
            // super.findViewById searches the whole window. The overridden findViewById would
            // search only an mContent left from an earlier call.
            mTitleLayout = super.findViewById(R.id.title_layout);
            mBackBTN = mTitleLayout.findViewById(R.id.title_back);
            mHomeBTN = mTitleLayout.findViewById(R.id.title_home);
            mLogoIV = mTitleLayout.findViewById(R.id.title_logo);
            mTitleTV = mTitleLayout.findViewById(R.id.title_title);
            mContent = super.findViewById(R.id.content);

            mBackBTN.setOnClickListener(this);
            mHomeBTN.setOnClickListener(this);
            mTitleTV.setOnClickListener(this);

            // Inflate Layout
            LayoutInflater.from(this).inflate(getContentLayoutResId(), mContent, true);
        }
    }

    /**
     * 设置 Activity 顶层父布局 fitSystemWindow=true;
     */
    private void setAppRootLayoutFitSystemWindow() {
        // Runs after super.setContentView, so child 0 of the window content frame is the layout
        // just set.
        ViewGroup content = super.findViewById(android.R.id.content);
        content.setFitsSystemWindows(true);

        // Get ROOT layout of app.
        View rootView = content.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
    }

    /**
     * Override 方法    <内部使用、与 <code>superFindViewById(int)</code> 配合>
     * Hook FindViewById 方法，只获取层次结构中 Content 层里的控件
     * 如果 Content 层尚未创建，会调用 super 方法寻找
     *
     * @param id
     * @param <T>
     * @return
     */
    @Override
    public <T extends View> T findViewById(int id) {
        // Once mContent exists, lookups are limited to the subclass content area, and title bar or
        // window-level views are not found. Use superFindViewById for those. Before that, the
        // whole window is searched.
        return mContent != null ? mContent.findViewById(id) : super.findViewById(id);
    }

    /**
     * 此方法提供在子类中直接调用获取当前 Activity 中的控件
     *
     * @param id
     * @param <T>
     * @return
     */
    public <T extends View> T superFindViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Override 方法
     * 在 onNewIntent 被调用时执行, 执行 presenter 中的附加操作
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // mPresenter is null before onCreatePresenter runs and after onDestroy, hence the check.
        super.onNewIntent(intent);

        if (mPresenter != null) {
            mPresenter.onNewIntent(intent);
        }
    }

    /**
     * Override 方法
     * 在 Activity.onDestroy() 被调用时执行，对 Presenter 观察者的解除注册
     */
    @Override
    protected void onDestroy() {
        // 监察是否有未释放的内存引用
        App.refWatcherWatch(this);

        // 将当前 Activity 从 Activity 堆栈管理中移除
        ActivityStatckManager.popuActivity(this);

        // 关闭加载进度条
        dismissLoading(true);

        // 关闭告警提示框
        dismissAlarmNotifyDialog();

        // 清除 Presenter 的生命周期监听
        removePresenterObserver();
        // Dialogs are dismissed and presenters detached before super.onDestroy. After this,
        // mPresenter, mGlobalNotifyPresenter and both dialog references are null.
        super.onDestroy();
    }

    ////////////////////
    // Private Method //
    ////////////////////

    private void onCreatePresenter() {
        // init base presenter
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // The presenter follows this activity's Lifecycle from here until
            // removePresenterObserver.
            getLifecycle().addObserver(mPresenter);
        }

        // Filter Activity, 过滤不支持全局告警提示的 Activity.
        if (!filterActivityForAlarmNotify()) {
            // init global notify presenter
            mGlobalNotifyPresenter = new GlobalNotifyPresenter(this);
            // Only activities not excluded by filterActivityForAlarmNotify get a global alarm
            // presenter. For the others, mGlobalNotifyPresenter stays null.
            getLifecycle().addObserver(mGlobalNotifyPresenter);
        }
    }

    // 对 Presenter 观察者的解除注册
    private void removePresenterObserver() {
        if (mPresenter != null) {
            getLifecycle().removeObserver(mPresenter);
            mPresenter = null;
        }

        if (mGlobalNotifyPresenter != null) {
            getLifecycle().removeObserver(mGlobalNotifyPresenter);
            mGlobalNotifyPresenter = null;
        }
    }

    /**
     * Override 方法
     * Activity.onStart() 时，将 Activity 记入前台 Activity 栈
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Pushed after super.onStart and popped before super.onStop, so the foreground stack holds
        // exactly the activities between onStart and onStop.
        ActivityStatckManager.pushForegroundActivity(this);
    }

    /**
     * Override 方法
     * Activity.onStop() 时，将 Activity 从前台 Activity 栈中移除
     */
    @Override
    protected void onStop() {
        ActivityStatckManager.popForegroundActivity(this);

        super.onStop();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // @ TitleBar Methods
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 同时控制两个 TitleBar 按钮显示
     */
    protected void setTitleBtnVisibility(int back, int home) {
        if (mBackBTN != null) {
            mBackBTN.setVisibility(back);
        }

        if (mHomeBTN != null) {
            mHomeBTN.setVisibility(home);
        }
    }

    /**
     * Back Image Button 设置图标
     *
     * @param resId
     */
    protected void setTitleBackDrawable(@DrawableRes int resId) {
        if (mBackBTN != null) {
            mBackBTN.setImageResource(resId);
        }
    }

    /**
     * Home Image Button 设置图标
     *
     * @param resId
     */
    protected void setTitleHomeDrawable(@DrawableRes int resId) {
        if (mHomeBTN != null) {
            mHomeBTN.setImageResource(resId);
        }
    }

    /**
     * 设置 TitleBar 显示字符串
     * 并隐藏 logo
     *
     * @param resId string resource id
     */
    protected TextView setTitleText(@StringRes int resId) {
        if (mTitleTV != null) {
            mTitleTV.setText(resId);
            mTitleTV.setVisibility(View.VISIBLE);

            if (mLogoIV != null) {
                // INVISIBLE keeps the logo's space in the title bar. The logo is not shown again
                // by any of these setters.
                mLogoIV.setVisibility(View.INVISIBLE);
            }
        }

        // Returns null when the base layout was not used.
        return mTitleTV;
    }

    /**
     * 设置 TitleBar 显示字符串
     * 并隐藏 logo
     *
     * @param title String
     */
    protected TextView setTitleText(String title) {
        if (mTitleTV != null) {
            mTitleTV.setText(title);
            mTitleTV.setVisibility(View.VISIBLE);

            if (mLogoIV != null) {
                mLogoIV.setVisibility(View.INVISIBLE);
            }
        }

        return mTitleTV;
    }

    /**
     * 设置 TitleBar 显示字符串尺寸
     * 并隐藏 logo
     *
     * @param size TitleBar Title's text size
     */
    protected TextView setTitleTextSize(float size) {
        // Setting only the size also shows the title and hides the logo.
        if (mTitleTV != null) {
            mTitleTV.setTextSize(size);
            mTitleTV.setVisibility(View.VISIBLE);

            if (mLogoIV != null) {
                mLogoIV.setVisibility(View.INVISIBLE);
            }
        }

        return mTitleTV;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // @ Others Methods
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取从上一页穿过来的 int 数据
     *
     * @param key
     * @return
     */
    protected int getInt(String key, int defaultValue) {
        Intent intent = getIntent();
        // Without an intent, defaultValue is returned; otherwise getIntExtra applies the same
        // default for a missing key.
        if (intent == null) return defaultValue;

        return getIntent().getIntExtra(key, defaultValue);
    }

    /**
     * 获取从上一页穿过来的 String 数据
     *
     * @param key
     * @return
     */
    protected String getString(String key) {
        Intent intent = getIntent();
        // Returns "" when there is no intent, but null when the intent lacks the key.
        if (intent == null) return "";

        return getIntent().getStringExtra(key);
    }

    /**
     * 获取从上一页穿过来的 Parcelable 数据
     *
     * @param key
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T extends Parcelable> T getParacable(String key) {
        Intent intent = getIntent();
        if (intent == null) return null;

        return intent.getParcelableExtra(key);
    }

    protected void onTitleTitleClick() {
    }

    protected void onTitleBackClick() {
        // By default the back button behaves like the system back key.
        onBackPressed();
    }

    protected void onTitleHomeClick() {
    }

    @Override
    public void onClick(View v) {
        // Only the three title views are registered by this class. Any other view that uses this
        // activity as its listener goes to _onClick.
        switch (v.getId()) {
            case R.id.title_title:
                onTitleTitleClick();
                break;

            case R.id.title_back:
                onTitleBackClick();
                break;

            case R.id.title_home:
                onTitleHomeClick();
                break;

            default:
                _onClick(v);
                break;
        }
    }

    public void showLoadingDialog(Context context) {
        // The dialog is built once with the given context and reused. Later calls only show it
        // again.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AlertDialog.Builder(context,
                    R.style.LadingDialogStyle).create();
            mLoadingDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes it; only dismissLoadingDialog or onDestroy
            // does.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();
            UIUtils.setWindowFullScreen(context, mLoadingDialog);
            View view = UIUtils.inflate(R.layout.layout_loading, null);

            // The content is set after show() because AlertDialog installs its own layout when
            // first shown, which would replace an earlier setContentView.
            mLoadingDialog.setContentView(view);
        } else {
            mLoadingDialog.show();
            UIUtils.setWindowFullScreen(context, mLoadingDialog);
        }
    }

    public void dismissLoadingDialog() {
        dismissLoading(false);
    }

    private void dismissLoading(boolean isCloseActivity) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();

            // Only onDestroy passes true and drops the instance. dismissLoadingDialog keeps it for
            // the next show.
            if (isCloseActivity) {
                mLoadingDialog = null;
            }
        }
    }

    /**
     * Get permission helper.
     *
     * @return PermissionHelper
     */
    protected PermissionHelper getPermissionHelper() {
        if (mPermissionHelper == null) {
            // Created lazily. The two result callbacks forward to it only once it exists.
            mPermissionHelper = new PermissionHelper(this);
        }
        return mPermissionHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isRequestResult = false;

        if (mPermissionHelper != null) {
            isRequestResult = mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }

        // super receives only the permission results the helper did not consume.
        if (!isRequestResult) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // =============== 全局告警弹窗提示相关 ===============

    private boolean filterActivityForAlarmNotify() {
        // The splash and login screens get no global alarm dialog.
        return this instanceof SplashActivity
                || this instanceof LoginActivity;
    }

    @Override
    public void global_showAlarmNotifyDialog(@NonNull AG300Response.AlarmEventInfo alarmEventInfo) {
        if (mAlarmNotifyDialog == null) {
            // A single dialog is reused; a new alarm replaces the content of the one already
            // shown.
            mAlarmNotifyDialog = new AlarmNotifyDialog(this, R.style.AlarmNotifyDialog);
        }
        mAlarmNotifyDialog.updateAlarmInfo(alarmEventInfo);
        mAlarmNotifyDialog.show();
    }

    @Override
    public void global_dismissAlarmNotifyDialog() {
        if (mAlarmNotifyDialog != null) {
            // Keeps the instance for the next alarm. dismissAlarmNotifyDialog, used by onDestroy,
            // also drops it.
            mAlarmNotifyDialog.dismiss();
        }
    }

    private void dismissAlarmNotifyDialog() {
        if (mAlarmNotifyDialog != null) {
            mAlarmNotifyDialog.dismiss();
            mAlarmNotifyDialog = null;
        }
    }

}
