/*
 * Fills MainActivity's view fields from the inflated layout in one pass, and clears them in
 * unbind. All lookups except the locks array copy one view into one field. Since every lookup is
 * required, a missing id or a wrong type stops the activity's setup right away instead of causing
 * a later null dereference. The views bound here are the ones the help listeners, pager adapters
 * and other activity code use through the activity's fields.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ew.coloring.princess.R;
import com.ixtafen.common.widget.GradientColorStrip;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType also casts, so an id that points at a different widget class throws
    // at binding time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", androidx.viewpager.widget.ViewPager.class);
    // Fields bound with findRequiredView stay plain View, and callers only use View methods on
    // them unless they cast.
    target.playHome = Utils.findRequiredView(source, R.id.play_home, "field 'playHome'");
    target.moreApp = Utils.findRequiredView(source, R.id.more_app, "field 'moreApp'");
    target.rate = Utils.findRequiredView(source, R.id.rate, "field 'rate'");
    target.noAds = Utils.findRequiredView(source, R.id.no_ads, "field 'noAds'");
    target.play = Utils.findRequiredView(source, R.id.play, "field 'play'");
    target.gallery = Utils.findRequiredView(source, R.id.gallery, "field 'gallery'");
    target.workBench = Utils.findRequiredViewAsType(source, R.id.workBench, "field 'workBench'", ViewGroup.class);
    target.colorPreHolder = Utils.findRequiredViewAsType(source, R.id.colorPreHolder, "field 'colorPreHolder'", ImageView.class);
    target.grid = Utils.findRequiredView(source, R.id.grid, "field 'grid'");
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.seekbarContainer = Utils.findRequiredView(source, R.id.seekbarContainer, "field 'seekbarContainer'");
    target.bgScrollbar = Utils.findRequiredView(source, R.id.bg_scrollbar, "field 'bgScrollbar'");
    // The field galleryHome is filled from the id galley_home; the field and id names differ in
    // spelling, so search for both.
    target.galleryHome = Utils.findRequiredView(source, R.id.galley_home, "field 'galleryHome'");
    target.viewStub = Utils.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.backward = Utils.findRequiredView(source, R.id.backward, "field 'backward'");
    target.forward = Utils.findRequiredView(source, R.id.forward, "field 'forward'");
    target.reset = Utils.findRequiredView(source, R.id.reset, "field 'reset'");
    target.brushContainer = Utils.findRequiredViewAsType(source, R.id.brushContainer, "field 'brushContainer'", ViewGroup.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    // The id container goes into the field rootView, and it must be an
    // InterceptPercentRelativeLayout.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.container, "field 'rootView'", InterceptPercentRelativeLayout.class);
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.penContainer = Utils.findRequiredViewAsType(source, R.id.penContainer, "field 'penContainer'", RecyclerView.class);
    target.gradientColorStrip = Utils.findRequiredViewAsType(source, R.id.gradientColorStrip, "field 'gradientColorStrip'", GradientColorStrip.class);
    // endlessScrollFrameLayout is the view whose startHintScroll and stopHintScroll
    // AutoScrollRunnable calls.
    target.endlessScrollFrameLayout = Utils.findRequiredViewAsType(source, R.id.endlessFrameLayout, "field 'endlessScrollFrameLayout'", EndlessScrollFrameLayout.class);
    target.colorPager = Utils.findRequiredViewAsType(source, R.id.colorPager, "field 'colorPager'", androidx.viewpager.widget.ViewPager.class);
    target.indicatorLeftBottom = Utils.findRequiredViewAsType(source, R.id.indicator_left_bottom, "field 'indicatorLeftBottom'", ImageView.class);
    target.indicatorRightBottom = Utils.findRequiredViewAsType(source, R.id.indicator_right_bottom, "field 'indicatorRightBottom'", ImageView.class);
    // help, helpContainer's sibling controls and bottomHelpContainer are switched on and off by
    // the gesture help listeners.
    target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
    target.bottomHelpContainer = Utils.findRequiredView(source, R.id.bottom_help_container, "field 'bottomHelpContainer'");
    target.endPadder = Utils.findRequiredView(source, R.id.end_padder, "field 'endPadder'");
    target.gestureIndicator = Utils.findRequiredView(source, R.id.gesture_indicator, "field 'gestureIndicator'");
    // The id slide_help goes into swipeHelp, whose text GestureHintListener sets.
    target.swipeHelp = Utils.findRequiredViewAsType(source, R.id.slide_help, "field 'swipeHelp'", TextView.class);
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    target.adViewHolder = Utils.findRequiredView(source, R.id.ad_view_holder, "field 'adViewHolder'");
    // The generic id ok is bound as saveDialogButton, so another view with id ok in this layout
    // would conflict.
    target.saveDialogButton = Utils.findRequiredView(source, R.id.ok, "field 'saveDialogButton'");
    target.dialog = Utils.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.setting = Utils.findRequiredView(source, R.id.setting, "field 'setting'");
    // The three lock views always form a three-item array in lock3, lock4, lock5 order, because
    // findRequiredView throws instead of returning null and there is nothing for
    // arrayFilteringNull to drop.
    target.locks = Utils.arrayFilteringNull(
        Utils.findRequiredView(source, R.id.lock3, "field 'locks'"), 
        Utils.findRequiredView(source, R.id.lock4, "field 'locks'"), 
        Utils.findRequiredView(source, R.id.lock5, "field 'locks'"));
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // After the first unbind the target is null, so calling it again throws instead of clearing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the activity no longer holds references to its views
    // after unbind.
    target.recyclerView = null;
    target.viewPager = null;
    target.playHome = null;
    target.moreApp = null;
    target.rate = null;
    target.noAds = null;
    target.play = null;
    target.gallery = null;
    target.workBench = null;
    target.colorPreHolder = null;
    target.grid = null;
    target.seekbar = null;
    target.seekbarContainer = null;
    target.bgScrollbar = null;
    target.galleryHome = null;
    target.viewStub = null;
    target.backward = null;
    target.forward = null;
    target.reset = null;
    target.brushContainer = null;
    target.radioGroup = null;
    target.rootView = null;
    target.loading = null;
    target.penContainer = null;
    target.gradientColorStrip = null;
    target.endlessScrollFrameLayout = null;
    target.colorPager = null;
    target.indicatorLeftBottom = null;
    target.indicatorRightBottom = null;
    target.help = null;
    target.bottomHelpContainer = null;
    target.endPadder = null;
    target.gestureIndicator = null;
    target.swipeHelp = null;
    target.mask = null;
    target.adViewHolder = null;
    target.saveDialogButton = null;
    target.dialog = null;
    target.setting = null;
    target.locks = null;
  }
}
