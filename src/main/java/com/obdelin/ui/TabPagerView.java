/*
 * Combines a row of clickable text titles, a sliding indicator image and a ViewPager into one tab
 * control. Pages live in mFragmentList and titles in mButtonTitle, and the two lists stay
 * index-aligned. The inner adapter reads the fragment list directly, so adding or removing a page
 * changes both lists, rebuilds the title row through RefreshTableButton and RefreshButton, then
 * notifies the adapter. Paging events move the indicator and scroll the title row to keep it
 * visible. Selection recolors the titles and is passed to an optional listener, and clicking a
 * title selects its page.
 */
package com.obdelin.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.about.ui.AboutFragment;
import com.base.core.TabData;
import com.gl.home.ui.MainPagerFragment;
import com.gl.meitu.R;

import java.util.ArrayList;
import java.util.List;

public class TabPagerView extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private ViewPager mViewPager;
	private LinearLayout mButtonLinear;
	private PagerAdapter mPageAdapter;
	private List<Fragment> mFragmentList;
	private List<TextView> mButtonTitle;
	private ImageView mSlide;
	private HorizontalScrollView mButtonScrollSlide;

	private FragmentActivity mActivity;

	private int mSlideHeight;
	/**
	 * Number of titles that fit across the screen; with more tabs the title row scrolls. It is
	 * read only when widths are first computed, so setMaxTitle must come before the first page is
	 * added, and it must not be zero.
	 */
	private int mMaxHolCount = 4;
	/**
	 * Width of each title when tabs outnumber mMaxHolCount: the screen width divided by
	 * mMaxHolCount, e.g. 1080 / 4 = 270 px.
	 */
	private int mSlideWidthScroll;
	/**
	 * Screen width in pixels, fetched on the first refresh; it is zero until then, which is how
	 * RefreshTableButton knows to compute it.
	 */
	private int mSlideWidthSpace;
	/**
	 * Current width of one title and of the indicator, and also the step used to place the
	 * indicator while paging.
	 */
	private int mSlideWidth;
	/**
	 * Added to the indicator's left margin; every refresh sets it to 0.
	 */
	private int manualPadding = 0;

	OnTabPagerChangeListener onTabPagerChangeListener;

	public void setOnTabPagerChangeListener(
			OnTabPagerChangeListener onTabPagerChangeListener) {
		this.onTabPagerChangeListener = onTabPagerChangeListener;
	}

	public TabPagerView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and creates the lists. The context must be a
	 * FragmentActivity, because it is cast and later used to create title views.
	 */
	public TabPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mSlideHeight = (int) (28 * dm.density);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.table_view_layout, this);
		mViewPager = findViewById(R.id.table_page);
		mActivity = (FragmentActivity) context;

		mFragmentList = new ArrayList<Fragment>();
		mButtonTitle = new ArrayList<TextView>();

		mButtonScrollSlide = findViewById(R.id.table_button_scroll);
		mSlide = findViewById(R.id.table_slide);
		mButtonLinear = findViewById(R.id.table_button_text);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

	}

	/**
	 * Appends a page and its title, rebuilds the title row and highlights the first title. The
	 * adapter is notified only after addAllPage has created it.
	 */
	public void addOnePage(Fragment fragment, String title) {

		mFragmentList.add(fragment);
		TextView titleView = new TextView(mActivity);
		titleView.setTextSize(18);
		titleView.setTextColor(getResources().getColor(R.color.tab_txt_n));
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(title);
		titleView.setOnClickListener(this);
		mButtonTitle.add(titleView);
		RefreshTableButton();
		showTabTxtColor(0);
		if (mPageAdapter != null) {
			mPageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Replaces all pages with one per TabData, plus a final tab with id 10000 that becomes an
	 * AboutFragment; every other id goes to MainPagerFragment. The incoming list is copied first,
	 * so the caller's list is not changed.
	 */
	public void addAllPage(FragmentActivity activity, List<TabData> tabs) {

		tabs = new ArrayList<TabData>(tabs);
		tabs.add(new TabData(10000, "关于我们"));
		mFragmentList.clear();
		mButtonTitle.clear();
		for (TabData tab : tabs) {
			if (tab.getId() == 10000) {
				mFragmentList.add(new AboutFragment());
			} else {
				mFragmentList.add(MainPagerFragment.newInstance(tab.getId()));
			}
			TextView titleView = new TextView(mActivity);
			titleView.setTextSize(18);
			titleView
					.setTextColor(getResources().getColor(R.color.tab_txt_n));
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(tab.getText());
			titleView.setOnClickListener(this);
			mButtonTitle.add(titleView);
			// The row is rebuilt on every pass so its widths match the current count; only the
			// last rebuild is the one that stays.
			RefreshTableButton();

		}

		showTabTxtColor(0);
		// Keeps up to four pages alive on each side of the current one.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setOnPageChangeListener(this);
		// The tab count passed here is stored, but getCount reads mFragmentList, so the pager
		// follows the live list.
		mPageAdapter = new PagerAdapter(activity.getSupportFragmentManager(),
				tabs.size());
		mViewPager.setAdapter(mPageAdapter);
		Log.e("AppLog", "------------------------------");

	}

	/**
	 * Takes effect only before the first refresh computes mSlideWidthScroll.
	 */
	public void setMaxTitle(int maxTitle) {
		mMaxHolCount = maxTitle;

	}

	/**
	 * Indices past the end are ignored. It expects addAllPage to have created the adapter, because
	 * the adapter is notified without a null check.
	 */
	public void RemoveOnePage(int index) {
		if (index < mFragmentList.size()) {
			mFragmentList.remove(index);
			mButtonTitle.remove(index);
			RefreshTableButton();
			mPageAdapter.notifyDataSetChanged();
		}
	}

	public class PagerAdapter extends FragmentStatePagerAdapter {
		int mNumOfTabs;

		public PagerAdapter(FragmentManager fm, int numOfTabs) {
			super(fm);
			this.mNumOfTabs = numOfTabs;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	/**
	 * Lays out the title row. With no pages the indicator is hidden. With up to mMaxHolCount pages
	 * they share the screen equally, e.g. 1080 px and 3 tabs give 360 px each. With more pages,
	 * each title gets mSlideWidthScroll and the row scrolls. The indicator width is set to the
	 * same value.
	 */
	private void RefreshButton() {
		int wspace;
		mButtonLinear.removeAllViews();
		if (mFragmentList.size() == 0) {
			mSlide.setVisibility(View.INVISIBLE);
			return;
		}
		if (mFragmentList.size() <= mMaxHolCount) {
			mSlideWidth = mSlideWidthSpace / mFragmentList.size();
			manualPadding = 0;
			wspace = mSlideWidth - manualPadding * 2;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlide
					.getLayoutParams();
			lp.leftMargin = manualPadding;
			lp.width = wspace;
			mSlide.setVisibility(View.VISIBLE);
			mSlide.setLayoutParams(lp);
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
					mSlideWidth, LayoutParams.WRAP_CONTENT);
			for (TextView title : mButtonTitle) {
				mButtonLinear.addView(title, plp);
			}

		} else {
			mSlideWidth = mSlideWidthScroll;
			manualPadding = 0;
			wspace = mSlideWidth - manualPadding * 2;
			RelativeLayout.LayoutParams sp = (RelativeLayout.LayoutParams) mSlide
					.getLayoutParams();
			mSlide.setVisibility(View.VISIBLE);
			sp.leftMargin = manualPadding;
			sp.width = wspace;
			mSlide.setLayoutParams(sp);
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
					mSlideWidthScroll, LayoutParams.WRAP_CONTENT);
			for (TextView title : mButtonTitle) {
				mButtonLinear.addView(title, plp);
			}

		}

	}

	/**
	 * Computes the screen width and the scroll width once, then lays out the row.
	 */
	private void RefreshTableButton() {

		if (mSlideWidthSpace <= 0) {
			mSlideWidthSpace = getResources().getDisplayMetrics().widthPixels;
			mSlideWidthScroll = mSlideWidthSpace / mMaxHolCount;
			RefreshButton();

		} else {
			RefreshButton();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Places the indicator at (position + offset) × width, e.g. position 1, offset 0.5 and width
	 * 270 give 405 px. It then scrolls the title row to keep the indicator on screen: to the left
	 * when the indicator is left of the view, or to the right when its right edge passes the
	 * screen. For example, position 4 gives 1080, and 1080 + 270 > 1080 scrolls to 270.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSlide
				.getLayoutParams();

		lp.leftMargin = (int) ((position + positionOffset) * mSlideWidth);
		if (mButtonScrollSlide.getScrollX() > lp.leftMargin) {
			mButtonScrollSlide.scrollTo(lp.leftMargin, 0);
		}

		if ((lp.leftMargin + mSlideWidth) > (mButtonScrollSlide.getScrollX() + mSlideWidthSpace)) {
			mButtonScrollSlide.scrollTo(lp.leftMargin + mSlideWidth
					- mSlideWidthSpace, 0);
		}

		lp.leftMargin += manualPadding;
		mSlide.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {

		showTabTxtColor(position);
		if (onTabPagerChangeListener != null) {
			onTabPagerChangeListener.onPageSelected(position);
		}
	}

	/**
	 * Colors the title at index with tab_txt_p and all others with tab_txt_n; an out-of-range
	 * index leaves every title in the normal color.
	 */
	private void showTabTxtColor(int index) {

		for (int i = 0; i < mButtonTitle.size(); i++) {

			if (i == index) {

				mButtonTitle
						.get(i)
						.setTextColor(getResources().getColor(R.color.tab_txt_p));
			} else {
				mButtonTitle
						.get(i)
						.setTextColor(getResources().getColor(R.color.tab_txt_n));
			}
		}

	}

	/**
	 * Finds the clicked title by identity and selects its page; the pager's selection callback
	 * then recolors the titles.
	 */
	@Override
	public void onClick(View view) {
		for (int i = 0; i < mButtonTitle.size(); i++) {
			if (view == mButtonTitle.get(i)) {
				mViewPager.setCurrentItem(i);
			}
		}
	}

	public interface OnTabPagerChangeListener {
		public void onPageSelected(int position);
	}

}
