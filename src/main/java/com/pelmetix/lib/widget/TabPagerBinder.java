/*
 * Keeps pages and titles in two lists that share indices. addTab appends to both lists and to the
 * header, and the pager's selection callback moves the header's highlight. The constructor makes
 * this the pager's page-change listener, replacing any listener set before.
 */
package com.pelmetix.lib.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a {@link ViewPager} with their titles in a {@link ViewPagerHeader};
 * keeps the header and the pager in step
 */
public class TabPagerBinder extends PagerAdapter implements ViewPager.OnPageChangeListener {
  private final ViewPager pager;
  private final ViewPagerHeader header;
  private final ArrayList<View> pages = new ArrayList<View>();
  private final ArrayList<String> titles = new ArrayList<String>();

  public TabPagerBinder(final ViewPager pager, final ViewPagerHeader header) {
    this.pager = pager;
    this.header = header;
    pager.setOnPageChangeListener(this);
  }

  /**
   * Adds a page; a tap on its title shows it
   */
  public void addTab(final View page, final String title) {
    // The page's index is taken before the add, so the first tab gets 0; each title's click
    // handler keeps its own index.
    final int index = pages.size();
    pages.add(page);
    titles.add(title);
    header.addTitle(title, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        pager.setCurrentItem(index);
      }
    });
    // Makes the pager read the new count.
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    final View page = pages.get(position);
    container.addView(page);
    // The view itself is the page key, so isViewFromObject is an identity check and destroyItem
    // can remove the key directly.
    return page;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    return view == object;
  }

  @Override
  public CharSequence getPageTitle(final int position) {
    return titles.get(position);
  }

  @Override
  public void onPageSelected(final int position) {
    // Keeps the header's highlight on the page shown, whether it was reached by a swipe or by a
    // title tap.
    header.setSelectedTitle(position);
  }

  @Override
  public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(final int state) {
  }
}
