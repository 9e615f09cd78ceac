/*
 * Connects an Mp3DownloadedListFragment to the views of an inflated layout. The constructor looks
 * up each required view by id, stores it in the fragment's fields, and routes clicks on the delete
 * button to onClickFabDeleteSelectedItems. unbind reverses this by clearing the fields and the
 * click listener, and it may be called only once per binding.
 */
package com.quamelia.mp3musicplayer.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.quamelia.mp3musicplayer.R;

public class Mp3DownloadedListFragment_ViewBinding<T extends Mp3DownloadedListFragment> implements Unbinder {
  protected T target;

  /**
   * Kept here so unbind can still detach the click listener after the fragment's field has been
   * cleared.
   */
  private View fabDeleteSelectedItemsView;

  public Mp3DownloadedListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType lookup throws if the id is absent from source or the view is of
    // another type, so the layout must contain all of these views.
    target.recyclerViewDownloadingList = Utils.findRequiredViewAsType(source, R.id.recyclerViewDownloadingList, "field 'recyclerViewDownloadingList'", RecyclerView.class);
    target.txtViewEmptyMessage = Utils.findRequiredViewAsType(source, R.id.txtViewEmptyMessage, "field 'txtViewEmptyMessage'", TextView.class);
    target.editTextQ = Utils.findRequiredViewAsType(source, R.id.editTextQ, "field 'editTextQ'", EditText.class);
    view = Utils.findRequiredView(source, R.id.fabDeleteSelectedItems, "field 'floatingActionButton' and method 'onClickFabDeleteSelectedItems'");
    target.floatingActionButton = Utils.castView(view, R.id.fabDeleteSelectedItems, "field 'floatingActionButton'", FloatingActionButton.class);
    fabDeleteSelectedItemsView = view;
    // The debouncing listener ignores further clicks until its posted re-enable runs, so a rapid
    // double tap reaches the delete handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFabDeleteSelectedItems();
      }
    });
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdViewContainer, "field 'bannerAdViewContainer'", RelativeLayout.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewDownloadingList = null;
    target.txtViewEmptyMessage = null;
    target.editTextQ = null;
    target.floatingActionButton = null;
    target.bannerAdViewContainer = null;
    target.adView = null;

    // Removing the listener drops its reference to the fragment it captured.
    fabDeleteSelectedItemsView.setOnClickListener(null);
    fabDeleteSelectedItemsView = null;
  }
}
