/*
 * Hosts five tabs of online orders, each an OnLineOrderListFragment whose mark, 0 to 4, equals its
 * page position; the tabs are all, awaiting payment, awaiting shipment, awaiting receipt and
 * after-sales. The pager adapter takes its count from titles and its pages from fragments by the
 * same index, so the two lists must stay in the same order and have the same length. setMark
 * chooses the tab shown first and has to be called before process runs.
 */
package com.oblania.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

public class OnLineOrderFragment extends BaseFragment {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private List<String> titles = new ArrayList<String>();
	private List<Fragment> fragments;
	private MyPagerAdapter adapter;
	private OnLineOrderListFragment allOrder;
	private OnLineOrderListFragment waitForPaymentFragment;
	private OnLineOrderListFragment waitForDeliveryFragment;
	private OnLineOrderListFragment waitForReceiveFragment;
	private OnLineOrderListFragment afterSalesFragment;
	
	/**
	 * Index of the tab to open first; the default 0 is the "全部" tab.
	 */
	private int mark;
	
	public void setMark(int mark) {
		this.mark = mark;
	}

	@Override
	protected int initLayout() {
		return R.layout.fragment_online_order;
	}

	@Override
	protected void initViews(View view) {
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// Uses the activity's support fragment manager, so ctx must be a FragmentActivity.
		adapter = new MyPagerAdapter(((FragmentActivity) ctx)
				.getSupportFragmentManager());
		// 4dp converted to pixels for the screen density, e.g. 8 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
	}

	@Override
	protected void setEvent() {
		// The order here fixes the tab positions and must match the fragments list built in
		// process.
		titles.add("全部");
		titles.add("待付款");
		titles.add("待发货");
		titles.add("待收货");
		titles.add("售后");

	}

	@Override
	protected void process() {
		fragments = new ArrayList<Fragment>();
		allOrder = new OnLineOrderListFragment();
		waitForPaymentFragment = new OnLineOrderListFragment();
		waitForDeliveryFragment = new OnLineOrderListFragment();
		waitForReceiveFragment = new OnLineOrderListFragment();
		afterSalesFragment = new OnLineOrderListFragment();
		fragments.add(allOrder);
		fragments.add(waitForPaymentFragment);
		fragments.add(waitForDeliveryFragment);
		fragments.add(waitForReceiveFragment);
		fragments.add(afterSalesFragment);
		
		// Each mark equals the fragment's index in fragments and titles.
		allOrder.setMark(0);
		waitForPaymentFragment.setMark(1);
		waitForDeliveryFragment.setMark(2);
		waitForReceiveFragment.setMark(3);
		afterSalesFragment.setMark(4);

		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		pager.setCurrentItem(mark);
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles, so a title without a matching fragment would make
			// getItem fail at that index.
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

}
