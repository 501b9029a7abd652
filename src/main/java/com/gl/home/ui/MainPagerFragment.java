/*
 * Shows one tab's MeiTu items in a two-column staggered grid, loaded from the server in pages of
 * 10 for the tabId given to newInstance. A load starts in one of three ways, all going through
 * fetchMeiTus: the first time the page is visible with its views bound, the pull-to-refresh
 * gesture, and scrolling to the bottom. Shared state decides whether a load replaces or extends
 * the list. swipeRefreshLayout.isRefreshing() means a fresh load at offset 0, and loadingMore
 * means the next page. When the reply is handled, the spinner and loadingMore are reset and the
 * empty view is updated.
 */
package com.gl.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;

import com.base.access.AppConstants;
import com.base.core.HttpResult;
import com.base.core.MeiTu;
import com.gl.meitu.R;
import com.gl.ui.BaseUiFragment;
import com.gl.ui.recycleview.OnRcvScrollListener;
import com.tools.HttpClientService;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class MainPagerFragment extends BaseUiFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    public static final String ARG_TYPE = "type";

    MainActivity activity;
    MainPagerAdapter adapter;
    View noDataView;

    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    private int columnCount;
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private StaggeredGridLayoutManager layoutManager;
    int tabId;
    boolean firstLoad = true;
    boolean loadingMore = false;
    int skipCount = 0;
    int scrolledDistance;

    public static final MainPagerFragment newInstance(int type) {
        MainPagerFragment fragment = new MainPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity, since startRefresh posts through its handler; any other
        // host makes this cast throw.
        activity = (MainActivity) context;

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, tabId stays 0.
            tabId = args.getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().
                getColor(R.color.white));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        adapter = new MainPagerAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // firstLoad makes the automatic refresh run only the first time the page becomes visible
        // with its views in place. Later visibility changes do not reload.
        if (firstLoad && getUserVisibleHint() && swipeRefreshLayout != null) {
            firstLoad = false;
            startRefresh();
        }
    }

    @Override
    protected void initViews() {
        // The first page is made visible before it is attached; it loads once its views exist.
        setUserVisibleHint(getUserVisibleHint());
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrolledDistance sums every dy, so it returns to 0 only when the list is back at
                // its starting offset. For example, 300 down then 300 up gives 0 and
                // pull-to-refresh is enabled again, while any other sum disables it.
                scrolledDistance += dy;
                if (scrolledDistance == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onBottom() {
                super.onBottom();

                // The flag keeps repeated bottom events from starting a second load while one is
                // still running; the reply handler clears it.
                if (!loadingMore) {
                    loadingMore = true;
                    fetchMeiTus();
                }
            }
        });
    }

    public void startRefresh() {
        // Posting to the main handler sets the spinner before fetchMeiTus runs, so the fetch sees
        // isRefreshing() as true and loads from offset 0.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMeiTus();
            }
        });
    }

    final void fetchMeiTus() {
        Task.callInBackground(new Callable<HttpResult>() {
            @Override
            public HttpResult call() throws Exception {
                // Offset example with pages of 10: a refresh uses skip 0, the first bottom hit
                // makes it 10, and the next makes it 20. A refresh resets it to 0 because the
                // refreshing check comes after the load-more step.
                if (loadingMore) {
                    skipCount += 10;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    skipCount = 0;
                }
                StringBuilder builder = new StringBuilder(HttpClientService.
                        buildUrl("CttApi/LoadMeituResults"));
                builder.append("tabId=").append(tabId).append("&skip=").append(skipCount).append("&limit=").append(10);
                String json = HttpClientService.httpGet(builder.toString());
                return HttpResult.jsonToHttpResult(json);
            }
        }).continueWith(new Continuation<HttpResult, Object>() {
            @Override
            public Object then(Task<HttpResult> task) throws Exception {
                // If the background step threw, getResult is null and the request counts as
                // failed.
                HttpResult result = task.getResult();
                if (result != null && result.getStatus() == 200 && !TextUtils.isEmpty(result.getData())) {
                    JSONObject obj = new JSONObject(result.getData());
                    // When the reply has no items key, neither the list nor the offset changes
                    // here.
                    if (obj.has("items")) {
                        List<MeiTu> meituList;
                        // A refresh clears the old items before adding the new page.
                        if (swipeRefreshLayout.isRefreshing()) {
                            meituList = MeiTu.jsonToData(obj.getString("items"));
                            assignColors(meituList);
                            adapter.clearItems();
                            adapter.appendItems(meituList);
                        } else {
                            meituList = MeiTu.jsonToData(obj.getString("items"));
                            if (meituList != null && !meituList.isEmpty()) {
                                assignColors(meituList);
                                adapter.appendItems(meituList);
                            } else {
                                if (loadingMore) {
                                    // An empty page on load-more takes back the 10 just added, so
                                    // skip 20 goes back to 10 and the next bottom hit asks for the
                                    // same offset. The toast shows for any empty page that was not
                                    // a refresh.
                                    skipCount -= 10;
                                    if (skipCount < 0) {
                                        skipCount = 0;
                                    }
                                }
                                Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (loadingMore) {
                    // A failed load-more takes back its 10 as well, so the next bottom hit asks
                    // for the same offset again.
                    skipCount = Math.max(skipCount - 10, 0);
                }
                // The spinner is stopped only after the branch above has used isRefreshing() to
                // choose between replacing and appending.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                loadingMore = false;
                updateEmptyView();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    // Gives each item a random color that differs from the previous item's color
    private void assignColors(List<MeiTu> items) {
        if (items != null) {
            int lastColor = 0;
            boolean firstTime = true;
            for (MeiTu meiTu : items) {
                int nextColor;
                do {
                    nextColor = AppConstants.getRandomColor();
                } while (!firstTime && nextColor == lastColor);
                meiTu.setColor(nextColor);
                lastColor = nextColor;
                firstTime = false;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The gesture has already turned the spinner on, so this fetch loads from offset 0 and
        // replaces the list.
        fetchMeiTus();
    }

    final void updateEmptyView() {
        // Any no-data view already shown is hidden first, then shown again only if the list is
        // empty.
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }

        if (adapter.getBasicItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub can be inflated only once, so the code first looks up no_city_layout and
            // inflates the stub only when that lookup finds nothing.
            noDataView = findView(R.id.no_city_layout);
            if (noDataView == null) {
                noDataView = ((ViewStub) findView(R.id.layout_no_data)).inflate();
            }
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
