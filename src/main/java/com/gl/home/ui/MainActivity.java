/*
 * Hosts the tab pager. After a progress dialog is shown, the tab list is fetched on a background
 * thread. On the UI thread the dialog is then dismissed and the parsed TabData list is handed to
 * tabView. Back presses first pop fragments; at the last fragment, a second press within 2000 ms
 * closes the activity. The public handler is what MainPagerFragment posts its refresh work to.
 */
package com.gl.home.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;

import com.base.core.HttpResult;
import com.base.core.TabData;
import com.gl.meitu.R;
import com.gl.ui.BaseDialogActivity;
import com.obdelin.ui.TabPagerView;
import com.tools.HttpClientService;

import java.util.List;
import java.util.concurrent.Callable;

public class MainActivity extends BaseDialogActivity {

    @Bind(R.id.tab_view)
    TabPagerView tabView;

    private long lastBackPressTime;
    private boolean exitPending;
    public Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        loadTabs();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void releaseResources() {

    }

    private void loadTabs() {
        showProgress("美图加载中");
        Task.callInBackground(new Callable<HttpResult>() {
            @Override
            public HttpResult call() throws Exception {
                String json = HttpClientService.httpGet(HttpClientService
                        .buildUrl("CttApi/LoadGalleryTabs"));
                return HttpResult.jsonToHttpResult(json);
            }
        }).continueWith(new Continuation<HttpResult, Object>() {
            @Override
            public Object then(Task<HttpResult> task) throws Exception {
                // This runs on the UI thread through UI_THREAD_EXECUTOR, so the dialog closes
                // whether or not the request worked; if the background call threw, getResult is
                // null and no tabs are shown.
                dismissProgress();
                HttpResult result = task.getResult();
                if (result != null) {
                    List<TabData> tabData = TabData.jsonToData(result.getData());
                    showTabs(tabData);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showTabs(List<TabData> tabs) {
        // A null or empty list leaves the pager untouched.
        if (tabs != null && !tabs.isEmpty()) {
            Log.e("jdoe", tabView + "start");
            tabView.addAllPage(this, tabs);
            Log.e("jdoe", tabView + "end");
        }
    }

    @Override
    public void onBackPressed() {
        // 若后退栈数目大于 1 则弹出当前 Fragment，否则处理退出事件
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        }
        else {
            // 检查退出状态
            if (exitPending && System.currentTimeMillis() - lastBackPressTime < 2000) {
                finish();
            }
            else {
                lastBackPressTime = System.currentTimeMillis();
                exitPending = true;
                String msg = "再按一次退出" + getResources().getString(R.string.app_name);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
