/*
 * Attaches a play item's views to its view holder. Only the image is clickable and goes to the
 * holder's onClick; video, vip and bg are required fields, and title is optional. unbind undoes
 * all of it and may run only once.
 */
package com.ixtafen.colorfit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ew.coloring.princess.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MainActivity$PlayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity.PlayAdapter.ViewHolder target;

  private View imView;

  public MainActivity$PlayAdapter$ViewHolder_ViewBinding(
      final MainActivity.PlayAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // A missing im view throws here. The text describes it as both a field and a click target in
    // the error message.
    view = Utils.findRequiredView(source, R.id.im, "field 'im' and method 'onClick'");
    target.im = Utils.castView(view, R.id.im, "field 'im'", SimpleDraweeView.class);
    imView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.video = Utils.findRequiredView(source, R.id.video, "field 'video'");
    target.vip = Utils.findRequiredView(source, R.id.vip, "field 'vip'");
    // title uses a plain findViewById, so a layout without that view leaves the field null instead
    // of throwing.
    target.title = source.findViewById(butterknife.R.id.title);
    target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
  }

  @Override
  public void unbind() {
    MainActivity.PlayAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.im = null;
    target.video = null;
    target.vip = null;
    target.title = null;
    target.bg = null;

    // imView is the only view with a listener, so it is the only one detached.
    imView.setOnClickListener(null);
    imView = null;
  }
}
