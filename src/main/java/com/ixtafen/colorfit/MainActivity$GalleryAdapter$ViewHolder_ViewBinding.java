/*
 * Looks up the clickable views of one gallery item and sends all five clicks to the view holder's
 * single onClick. unbind removes the listeners and references again.
 */
package com.ixtafen.colorfit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ew.coloring.princess.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MainActivity$GalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity.GalleryAdapter.ViewHolder target;

  private View imView;

  private View printView;

  private View saveView;

  private View deleteView;

  private View shareView;

  public MainActivity$GalleryAdapter$ViewHolder_ViewBinding(
      final MainActivity.GalleryAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, so a layout missing any of these views fails
    // when the item is bound rather than on click.
    view = Utils.findRequiredView(source, R.id.im, "method 'onClick'");
    // Only im is stored on the holder; print, save, delete and share are kept here just so unbind
    // can detach their listeners.
    target.im = Utils.castView(view, R.id.im, "field 'im'", SimpleDraweeView.class);
    imView = view;
    // DebouncingOnClickListener ignores clicks that come before the previous one finishes, which
    // helps keep double taps from running an action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every button calls the same handler with the clicked view, so onClick must tell the
        // actions apart by the view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.print, "method 'onClick'");
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'onClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'onClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity.GalleryAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.im = null;

    // Listeners are removed before the references are dropped, so the views no longer keep the
    // holder reachable.
    imView.setOnClickListener(null);
    imView = null;
    printView.setOnClickListener(null);
    printView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
