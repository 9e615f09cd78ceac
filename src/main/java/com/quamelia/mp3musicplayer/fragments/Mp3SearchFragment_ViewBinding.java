/*
 * Binds an Mp3SearchFragment to its layout. The constructor looks up each required view by id into
 * the fragment's fields, throwing if one is missing or of another type, and wires the search
 * button, next-page button and container to the fragment's handlers. Clicks on the two buttons go
 * through debouncing listeners, and touches on the container go to onClickLayoutContainer. unbind
 * clears the fields and detaches all three listeners, and it throws if called again.
 */
package com.quamelia.mp3musicplayer.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.wang.avi.AVLoadingIndicatorView;
import com.quamelia.mp3musicplayer.R;

public class Mp3SearchFragment_ViewBinding<T extends Mp3SearchFragment> implements Unbinder {
  protected T target;

  /**
   * The three views with listeners are kept here so unbind can detach them after the fragment's
   * fields are nulled.
   */
  private View btnSearchView;

  private View btnNextPageView;

  private View layoutContainerView;

  public Mp3SearchFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editTextQ = Utils.findRequiredViewAsType(source, R.id.editTextQ, "field 'editTextQ'", EditText.class);
    // findRequiredView plus castView is used where the view also gets a listener, and the error
    // text names both the field and the method.
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClickBtnSeach'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", ImageButton.class);
    btnSearchView = view;
    // The debouncing listener ignores further clicks until its posted re-enable runs, so a quick
    // second tap does not start a second search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnSeach();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextPage, "field 'btnNextPage' and method 'onClickBtnNextPage'");
    target.btnNextPage = Utils.castView(view, R.id.btnNextPage, "field 'btnNextPage'", Button.class);
    btnNextPageView = view;
    // Clicks simulated by the fragment's scroll listener through performClick also pass through
    // this debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnNextPage();
      }
    });
    target.recyclerViewSearchResult = Utils.findRequiredViewAsType(source, R.id.recyclerViewSearchResult, "field 'recyclerViewSearchResult'", RecyclerView.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.linearLayoutLoadingContainer = Utils.findRequiredViewAsType(source, R.id.linearLayoutLoadingContainer, "field 'linearLayoutLoadingContainer'", LinearLayout.class);
    target.relativeLayoutContainerSearch = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerSearch, "field 'relativeLayoutContainerSearch'", RelativeLayout.class);
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutContainer, "field 'layoutContainer' and method 'onClickLayoutContainer'");
    target.layoutContainer = Utils.castView(view, R.id.layoutContainer, "field 'layoutContainer'", RelativeLayout.class);
    layoutContainerView = view;
    // This is a plain touch listener, not debounced. The fragment's handler returns true, so each
    // touch on the container is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onClickLayoutContainer(p0, p1);
      }
    });
    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.imageViewLogo, "field 'imageViewLogo'", ImageView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind throws before touching any field.
    this.target = null;

    target.editTextQ = null;
    target.btnSearch = null;
    target.btnNextPage = null;
    target.recyclerViewSearchResult = null;
    target.avi = null;
    target.linearLayoutLoadingContainer = null;
    target.relativeLayoutContainerSearch = null;
    target.bannerAdViewContainer = null;
    target.layoutContainer = null;
    target.imageViewLogo = null;
    target.txtViewEmptyMessage = null;
    target.adView = null;

    // Detaching the listeners drops the references to target that they captured.
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnNextPageView.setOnClickListener(null);
    btnNextPageView = null;
    layoutContainerView.setOnTouchListener(null);
    layoutContainerView = null;
  }
}
