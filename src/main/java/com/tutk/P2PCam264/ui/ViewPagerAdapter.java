/*
 * Supplies a ViewPager with a list of ready-made page views and logs page selection and
 * scroll-state changes. instantiateItem adds the view at the given position to the container and
 * returns that view as the page key, so isViewFromObject matches pages by identity.
 */
package com.tutk.P2PCam264.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.Logger.Glog;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {
	private List<View> pages = null;

	/**
	 * Leaves pages null, so getCount and refreshList need the list constructor.
	 */
	public ViewPagerAdapter() {
	}

	public ViewPagerAdapter(List<View> pages) {
		super();
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Replaces the contents of the list given to the constructor in place and does not notify the
	 * pager.
	 */
	public void refreshList(List<View> list) {
		pages.clear();
		pages.addAll(list);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Glog.D("ViewPagerAdapter", "onPageScrollStateChanged Fragment.getItem( " + state +" )...");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		Glog.D("ViewPagerAdapter", "onPageSelected( " + position + " )...");
	}
}
