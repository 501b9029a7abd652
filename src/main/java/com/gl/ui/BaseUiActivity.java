/*
 * Base activity that ties view binding, push start-up and analytics to the lifecycle, and gives
 * subclasses helpers for navigation, fragments, the keyboard and the status bar. When
 * setContentView triggers onContentChanged, views are bound and then initViews and initData run in
 * that order. onDestroy calls releaseResources before unbinding.
 */
package com.gl.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 基于FragmentActivity的基类
 */
public abstract class BaseUiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //友盟推送
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    /**
     * 数据初始化
     */
    protected abstract void initData();

    /**
     * 控件初始化
     */
    protected abstract void initViews();

    /**
     * 绑定view
     */
    @Override
    public void onContentChanged() {
        // Runs after each setContentView, so binding happens only once the layout exists;
        // initViews then runs before initData.
        super.onContentChanged();
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    /**
     * 设置状态栏的颜色
     *
     * @param color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor(int color) {
        // SDK_INT above KITKAT means Lollipop or later, where Window.setStatusBarColor exists; on
        // older versions the call does nothing. The translucent flag is cleared and the
        // bar-background flag set because the color is drawn only with both.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    // 直接跳转
    protected void navigateTo(Class<?> clz) {
        Intent i = new Intent();
        i.setClass(this, clz);
        startActivity(i);
    }

    protected void navigateForResult(Class<?> clz, int requestCode) {
        Intent i = new Intent();
        i.setClass(this, clz);
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * 释放资源
     */
    protected abstract void releaseResources();

    /**
     * activity销毁方法，解除ButterKnife自动注入
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        ButterKnife.unbind(this);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        //得到InputMethodManager的实例
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            //关闭软键盘
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 替换fragment
     *
     * @param fg
     * @param containerID
     */
    protected void replaceFragment(Fragment fg, int containerID) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Adding to the back stack lets Back restore the previous fragment;
        // commitAllowingStateLoss also commits after state is saved, though the change may then be
        // lost on restore.
        t.replace(containerID, fg);
        t.addToBackStack(null);
        t.commitAllowingStateLoss();
    }

    /**
     * 弹出到栈底
     */
    public void popToRoot() {
        // Pop everything up to top.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            // Pops back to the first entry's id, inclusively, so every entry is removed.
            getSupportFragmentManager().popBackStack(getSupportFragmentManager()
                            .getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Pops only when the back stack does not hold exactly one entry, so a lone entry stays.
     */
    public void popFragment() {
        // 栈中不止一个时弹出栈顶
        if (getSupportFragmentManager().getBackStackEntryCount() != 1) {
            getSupportFragmentManager().popBackStack();
        }
    }

}
