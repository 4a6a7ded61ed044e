package com.obrorix.novablue.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import bind.internal.ViewClickListener;
import bind.internal.ViewFinder;

import com.obrorix.novablue.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binds MainActivity's views and click handlers from the inflated layout. The text arguments name
 * the field and method involved.
 */
public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public View viewPagerView;

  public ViewPager.j pageChangeListener;

  public View searchButtonView;

  public View languageButtonView;

  /**
   * Every view id here is required by the activity's code, which uses these fields right after
   * binding.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    view = ViewFinder.requireView(source, R.id.vp_main, "field 'mViewPage' and method 'onPageSelected'");
    target.mViewPage = ViewFinder.castRequiredView(view, R.id.vp_main, "field 'mViewPage'", ViewPager.class);
    viewPagerView = view;
    pageChangeListener = new ViewPager.j() {
      @Override
      public void a(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void a(int position) {
      }

    };
    ((ViewPager) view).a(pageChangeListener);
    target.mBottomNavigationView = ViewFinder.requireViewAsType(source, R.id.bnv_main, "field 'mBottomNavigationView'", BottomNavigationView.class);
    view = ViewFinder.requireView(source, R.id.ib_search, "field 'searchBtn' and method 'onSearchBtnClicked'");
    target.searchBtn = ViewFinder.castRequiredView(view, R.id.ib_search, "field 'searchBtn'", ImageButton.class);
    searchButtonView = view;
    // Routes clicks to onSearchBtnClicked with the clicked view.
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clickedView) {
        target.onSearchBtnClicked(clickedView);
      }
    });
    view = ViewFinder.requireView(source, R.id.ib_language, "field 'languageBtn' and method 'popupMenu'");
    target.languageBtn = ViewFinder.castRequiredView(view, R.id.ib_language, "field 'languageBtn'", ImageButton.class);
    languageButtonView = view;
    // Routes clicks to popupMenu, which anchors the popup to the clicked view.
    view.setOnClickListener(new ViewClickListener() {
      @Override
      public void onViewClick(View clickedView) {
        target.popupMenu(clickedView);
      }
    });
  }

  /**
   * Can run only once. target is cleared first, so a second call throws IllegalStateException.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields, then detaches the listener and click handlers so the
    // views no longer refer to this binding.
    target.mViewPage = null;
    target.mBottomNavigationView = null;
    target.searchBtn = null;
    target.languageBtn = null;

    ((ViewPager) viewPagerView).b(pageChangeListener);
    pageChangeListener = null;
    viewPagerView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    languageButtonView.setOnClickListener(null);
    languageButtonView = null;
  }
}
