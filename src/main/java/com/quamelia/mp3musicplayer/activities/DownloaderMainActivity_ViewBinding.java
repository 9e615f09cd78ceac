/*
 * Looks up the views of DownloaderMainActivity and stores them in its fields, then hooks its two
 * close buttons to the activity's handlers. The constructor must run once the source view holds
 * the layout. unbind() undoes it all: it clears the fields and detaches the click listeners, so
 * that the binding no longer keeps the activity's views.
 */
package com.quamelia.mp3musicplayer.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.quamelia.mp3musicplayer.R;

/**
 * Binds the views of DownloaderMainActivity and wires its two close buttons; unbind() clears every
 * field the constructor set.
 */
public class DownloaderMainActivity_ViewBinding<T extends DownloaderMainActivity> implements Unbinder {
  /**
   * The bound activity; it becomes null in unbind, and that null is what marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * The close buttons are kept here so unbind can remove the listeners that were set on them.
   */
  private View ibCloseAdsView;

  private View imageButtonCloseAdvertisementLoadingView;

  /**
   * Each required lookup throws when the id is missing from source or the view has another type,
   * so the layout must hold every id used below.
   */
  public DownloaderMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the message of the exception thrown when the lookup
    // fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.imageButtonDownloadForAnimation = Utils.findRequiredViewAsType(source, R.id.imageButtonDownloadForAnimation, "field 'imageButtonDownloadForAnimation'", ImageButton.class);
    target.bannerAdViewContainer = Utils.findRequiredViewAsType(source, R.id.banner_ad_view_container, "field 'bannerAdViewContainer'", RelativeLayout.class);
    target.relativeLayoutContainerCustomAdvertisement = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerCustomAdvertisement, "field 'relativeLayoutContainerCustomAdvertisement'", RelativeLayout.class);
    target.imageViewCustomAdvertisement = Utils.findRequiredViewAsType(source, R.id.imageViewCustomAdvertisement, "field 'imageViewCustomAdvertisement'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ibCloseAds, "field 'imageButtonCloseAdvertisement' and method 'onClickImageButtonCloseAdvertisement'");
    // The view is found first and cast afterwards, because it is needed both for the field and for
    // the listener.
    target.imageButtonCloseAdvertisement = Utils.castView(view, R.id.ibCloseAds, "field 'imageButtonCloseAdvertisement'", ImageButton.class);
    ibCloseAdsView = view;
    // DebouncingOnClickListener drops clicks that come too close together, so a fast double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImageButtonCloseAdvertisement();
      }
    });
    target.relativeLayoutContainerAdvertisementLoading = Utils.findRequiredViewAsType(source, R.id.relativeLayoutContainerAdvertisementLoading, "field 'relativeLayoutContainerAdvertisementLoading'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.imageButtonCloseAdvertisementLoading, "field 'imageButtonCloseAdvertisementLoading' and method 'onClickImageButtonCloseAdvertisementLoading'");
    target.imageButtonCloseAdvertisementLoading = Utils.castView(view, R.id.imageButtonCloseAdvertisementLoading, "field 'imageButtonCloseAdvertisementLoading'", ImageButton.class);
    imageButtonCloseAdvertisementLoadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImageButtonCloseAdvertisementLoading();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  /**
   * The target is read and set to null before anything else, so a second call throws instead of
   * clearing twice.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabs = null;
    target.viewPager = null;
    target.imageButtonDownloadForAnimation = null;
    target.bannerAdViewContainer = null;
    target.relativeLayoutContainerCustomAdvertisement = null;
    target.imageViewCustomAdvertisement = null;
    target.imageButtonCloseAdvertisement = null;
    target.relativeLayoutContainerAdvertisementLoading = null;
    target.imageButtonCloseAdvertisementLoading = null;
    target.adView = null;

    // The listeners are removed before the view references are dropped; otherwise their anonymous
    // classes would still hold the old target.
    ibCloseAdsView.setOnClickListener(null);
    ibCloseAdsView = null;
    imageButtonCloseAdvertisementLoadingView.setOnClickListener(null);
    imageButtonCloseAdvertisementLoadingView = null;
  }
}
