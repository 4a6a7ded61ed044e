/*
 * Binds MainActivity's views and handlers. The constructor looks up each required view by ID,
 * stores it in the activity's field, and attaches listeners that call onPageSelected,
 * onSearchBtnClicked and popupMenu. unbind reverses this by clearing the fields and removing those
 * listeners, and it can run only once.
 */
package com.obrorix.novablue.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrorix.novablue.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public View viewPagerView;

  /**
   * Kept so unbind can remove this exact listener instance from the ViewPager.
   */
  public ViewPager.OnPageChangeListener pageChangeListener;

  public View searchButtonView;

  public View languageButtonView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised if the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.vp_main, "field 'mViewPage' and method 'onPageSelected'");
    target.mViewPage = Utils.castView(view, R.id.vp_main, "field 'mViewPage'", ViewPager.class);
    viewPagerView = view;
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.onPageSelected(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bnv_main, "field 'mBottomNavigationView'", BottomNavigationView.class);
    view = Utils.findRequiredView(source, R.id.ib_search, "field 'searchBtn' and method 'onSearchBtnClicked'");
    target.searchBtn = Utils.castView(view, R.id.ib_search, "field 'searchBtn'", ImageButton.class);
    searchButtonView = view;
    // The debouncing listener ignores a click that comes right after another, so a double tap
    // opens one search screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchBtnClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_language, "field 'languageBtn' and method 'popupMenu'");
    target.languageBtn = Utils.castView(view, R.id.ib_language, "field 'languageBtn'", ImageButton.class);
    languageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.popupMenu(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPage = null;
    target.mBottomNavigationView = null;
    target.searchBtn = null;
    target.languageBtn = null;

    ((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    viewPagerView = null;
    // Click listeners are removed so the views no longer call into the released activity.
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    languageButtonView.setOnClickListener(null);
    languageButtonView = null;
  }
}
