/*
 * Binder for SaveExitDialog. The constructor finds the ad holder view and the two buttons in the
 * inflated layout, then routes both button clicks through debouncing listeners to target.onClick.
 * unbind reverses this by clearing the field, the listeners and its own view references, and it
 * works only once.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ew.coloring.princess.R;

public class SaveExitDialog_ViewBinding implements Unbinder {
  private SaveExitDialog target;

  private View okView;
  private View noView;

  public SaveExitDialog_ViewBinding(final SaveExitDialog target, View source) {
    this.target = target;

    // The required lookups throw if the id is absent from the layout, naming the field or method
    // in the message.
    target.adViewHolder = Utils.findRequiredViewAsType(source, R.id.ad_view_holder, "field 'adViewHolder'", ViewGroup.class);
    okView = Utils.findRequiredView(source, R.id.ok, "method 'onClick'");
    // The debouncing listener drops rapid repeat clicks, so one tap does not forward twice.
    okView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    noView = Utils.findRequiredView(source, R.id.no, "method 'onClick'");
    noView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SaveExitDialog target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adViewHolder = null;

    okView.setOnClickListener(null);
    okView = null;
    noView.setOnClickListener(null);
    noView = null;
  }
}
