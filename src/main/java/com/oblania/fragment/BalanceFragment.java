/*
 * Hosts a three-tab pager of income, expense and withdrawal records. Each tab is a
 * BalanceOfPaymentsFragment whose tag (0, 1, 2) picks the kind of record it requests. Titles are
 * added in setEvent and pages in process. The adapter reads both lists by position, so the pager
 * gets its adapter only after the page list exists, and the tab strip is then bound to that pager.
 */
package com.oblania.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.bryant.app.BaseFragment;
import com.oblania.businesshandgo.R;
import com.oblania.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务管理
 *
 */
public class BalanceFragment extends BaseFragment{
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private List<Fragment> fragments;
	private List<String> titles = new ArrayList<String>();
	private BalanceOfPaymentsFragment incomeFragment,expenditureFragment,withdrawalsFragment;
	@Override
	protected int initLayout() {
		return R.layout.fragment_balance;
	}

	@Override
	protected void initViews(View v) {
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		pager = (ViewPager) v.findViewById(R.id.pager);
		// The pages are this fragment's children, so they live and are restored with it.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		// Converts 3 dp to whole pixels for the current density, e.g. 6 px at density 2.0; the int
		// cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
	}

	@Override
	protected void setEvent() {
		titles.add("收入");
		titles.add("支出");
		titles.add("提现");
	}

	@Override
	protected void process() {
		fragments = new ArrayList<Fragment>();
		incomeFragment = new BalanceOfPaymentsFragment();
		expenditureFragment = new BalanceOfPaymentsFragment();
		withdrawalsFragment = new BalanceOfPaymentsFragment();
		fragments.add(incomeFragment);
		fragments.add(expenditureFragment);
		fragments.add(withdrawalsFragment);
		// Tags must match the positions in titles: 0 is income, 1 is expense, 2 is withdrawal.
		incomeFragment.setTag(0);
		expenditureFragment.setTag(1);
		withdrawalsFragment.setTag(2);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		pager.setCurrentItem(0);
	}

	/**
	 * getCount uses titles while getItem indexes fragments, so both lists must keep the same size
	 * and order.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter
	{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
		@Override
		public int getCount() {
			return titles.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
