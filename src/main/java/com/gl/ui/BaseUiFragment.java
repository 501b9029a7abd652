/*
 * Base fragment that binds views to the created view, reports page start and end to analytics, and
 * gives subclasses back-stack and keyboard helpers. Unlike the activity base, initData runs before
 * initViews here. releaseViews is an empty hook that runs after unbinding in onDestroyView.
 */
package com.gl.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

/**
 * 基于Fragment的基类
 */
public abstract class BaseUiFragment extends Fragment {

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initData();
        initViews();
    }

    protected View findView(int resId) {
        // getView is null before onCreateView returns and after onDestroyView, so call this only
        // in between.
        return getView().findViewById(resId);
    }

    /**
     * fragment视图销毁，解除ButterKnife自动注入
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        releaseViews();
    }

    protected void releaseViews() {
    }

    public void popFragment() {
        // Returns when detached; otherwise pops unless the back stack holds exactly one entry.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 1) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        //得到InputMethodManager的实例
        View view = getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            //关闭软键盘
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Every subclass reports under the BaseUiFragment class name, not its own.
     */
    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(BaseUiFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(BaseUiFragment.class.getName());
    }
}
