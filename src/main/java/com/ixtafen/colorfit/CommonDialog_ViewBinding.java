/*
 * Binds CommonDialog's view fields and click handlers to views inside an inflated root, then
 * undoes that binding on request. The constructor looks up each id inside the given root. The
 * title and container views must be present, while every other view may be missing and its field
 * is then left null. Each clickable view that exists sends its clicks to target.onClick through a
 * debouncing listener, and is also kept in a private field so unbind can detach that listener
 * later. unbind may run only once: it drops the target, nulls the dialog's view fields and clears
 * every listener it set.
 */
package com.ixtafen.colorfit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ew.coloring.princess.R;

public class CommonDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields get filled. It becomes null in unbind, and that null is how a second
   * unbind call is detected.
   */
  private CommonDialog target;

  /**
   * Each of these fields holds a view that got a click listener in the constructor, kept only so
   * unbind can remove that listener again. A field stays null when its id is absent from the
   * layout, and unbind then skips it.
   */
  private View closeView;
  private View purchasePriceView;
  private View noAdPriceView;
  private View actionView;
  private View googlePlusView;
  private View instagramView;
  private View twitterView;
  private View facebookView;
  private View moreView;
  private View noView;
  private View yesView;
  private View shareView;
  private View scoreView;
  private View rateView;
  private View newView;
  private View continueView;
  private View feedbackView;
  private View retryView;
  private View playView;
  private View countDownPlayView;
  private View helpCloseView;
  private View policyView;
  private View termsView;

  /**
   * Every lookup searches only below found. Most ids are optional, so the binding works with any
   * layout that has at least the title and container views.
   */
  public CommonDialog_ViewBinding(CommonDialog target, View found) {
    this.target = target;

    // The result is stored with no type check. It is null when the layout has no progressBar.
    target.progressBar = found.findViewById(R.id.progressBar);
    View view;
    // close is kept as a plain View with no cast, so any widget type may carry this id.
    view = found.findViewById(R.id.close);
    target.close = view;
    if (view != null) {
      closeView = view;
      // ButterKnife's debouncing listener drops a click that arrives while an earlier click is
      // still being handled. All listeners here call the same target.onClick, so that method must
      // tell the buttons apart from the view it receives.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.purchase_all_pattern_price);
    // castView checks that the view is a TextView. A missing view leaves the field null and no
    // listener is set.
    target.purchaseAllPatternPrice = Utils.castView(view, R.id.purchase_all_pattern_price, "field 'purchaseAllPatternPrice'", TextView.class);
    if (view != null) {
      purchasePriceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // An optional lookup: an absent id gives null rather than an exception. Code that uses this
    // field has to allow for null.
    target.purchaseAllPatternDescription = Utils.findOptionalViewAsType(found, R.id.purchase_all_pattern_description, "field 'purchaseAllPatternDescription'", TextView.class);
    target.shareContainer = found.findViewById(R.id.shareContainer);
    target.viewAnimator = Utils.findOptionalViewAsType(found, R.id.viewAnimator, "field 'viewAnimator'", ViewAnimator.class);
    target.countDownTextView = Utils.findOptionalViewAsType(found, R.id.countDown, "field 'countDownTextView'", TextView.class);
    // A required lookup: ButterKnife throws when this id is missing or is not an ImageView, so
    // every layout bound here must contain it.
    target.title = Utils.findRequiredViewAsType(found, butterknife.R.id.title, "field 'title'", ImageView.class);
    // Also required, but any View type is accepted because there is no cast.
    target.stubContainer = Utils.findRequiredView(found, R.id.container, "field 'stubContainer'");
    view = found.findViewById(R.id.no_ad_price);
    // Like the purchase price view: the view is type-checked, stored in the field and made
    // clickable only when it is present.
    target.noAdPrice = Utils.castView(view, R.id.no_ad_price, "field 'noAdPrice'", TextView.class);
    if (view != null) {
      noAdPriceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    target.noAdDescription = Utils.findOptionalViewAsType(found, R.id.no_ad_description, "field 'noAdDescription'", TextView.class);
    target.rewardImage = Utils.findOptionalViewAsType(found, R.id.rewardImage, "field 'rewardImage'", ImageView.class);
    target.missionImage = Utils.findOptionalViewAsType(found, R.id.missionImage, "field 'missionImage'", ImageView.class);
    target.textView = Utils.findOptionalViewAsType(found, butterknife.R.id.text, "field 'textView'", TextView.class);
    view = found.findViewById(R.id.action);
    // action is both a bound field and a click source, so the dialog can change its text and still
    // receive its clicks in onClick.
    target.action = Utils.castView(view, R.id.action, "field 'action'", TextView.class);
    if (view != null) {
      actionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // From here on, the ids only get a click listener and no dialog field. The dialog cannot reach
    // these views directly; it sees them only as the argument to onClick.
    view = found.findViewById(R.id.google_plus);
    if (view != null) {
      googlePlusView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.instagram);
    if (view != null) {
      instagramView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.twitter);
    if (view != null) {
      twitterView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.facebook);
    if (view != null) {
      facebookView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.more);
    if (view != null) {
      moreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.no);
    if (view != null) {
      noView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.yes);
    if (view != null) {
      yesView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.share);
    if (view != null) {
      shareView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.score);
    if (view != null) {
      scoreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.rate);
    if (view != null) {
      rateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // Same pattern again: the listener is attached only when the view exists, and the view is
    // recorded for unbind.
    view = found.findViewById(R.id.new_);
    if (view != null) {
      newView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.continue_);
    if (view != null) {
      continueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.feedback);
    if (view != null) {
      feedbackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.retry);
    if (view != null) {
      retryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.play);
    if (view != null) {
      playView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    // Like the other buttons, the countdown play button is wired to the shared onClick only when
    // present.
    view = found.findViewById(R.id.countDownPlay);
    if (view != null) {
      countDownPlayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.help_close);
    if (view != null) {
      helpCloseView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.policy);
    if (view != null) {
      policyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
    view = found.findViewById(R.id.terms);
    if (view != null) {
      termsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  /**
   * Reverses the constructor's work. It must be called at most once per binding.
   */
  @Override
  public void unbind() {
    CommonDialog target = this.target;
    // A second call finds target already null and throws, so callers must not unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before any field is touched, so the binding no longer refers to the
    // dialog even though the fields are nulled through the local copy.
    this.target = null;

    // Nulling the dialog's view fields keeps the dialog from holding on to the old view tree after
    // unbinding.
    target.progressBar = null;
    target.close = null;
    target.purchaseAllPatternPrice = null;
    target.purchaseAllPatternDescription = null;
    target.shareContainer = null;
    target.viewAnimator = null;
    target.countDownTextView = null;
    target.title = null;
    target.stubContainer = null;
    target.noAdPrice = null;
    target.noAdDescription = null;
    target.rewardImage = null;
    target.missionImage = null;
    target.textView = null;
    target.action = null;

    // Listeners are removed only from views that were found at bind time. The null checks cover
    // layouts that lacked a given id.
    if (closeView != null) {
      closeView.setOnClickListener(null);
      closeView = null;
    }
    if (purchasePriceView != null) {
      purchasePriceView.setOnClickListener(null);
      purchasePriceView = null;
    }
    if (noAdPriceView != null) {
      noAdPriceView.setOnClickListener(null);
      noAdPriceView = null;
    }
    if (actionView != null) {
      actionView.setOnClickListener(null);
      actionView = null;
    }
    if (googlePlusView != null) {
      googlePlusView.setOnClickListener(null);
      googlePlusView = null;
    }
    if (instagramView != null) {
      instagramView.setOnClickListener(null);
      instagramView = null;
    }
    if (twitterView != null) {
      twitterView.setOnClickListener(null);
      twitterView = null;
    }
    if (facebookView != null) {
      facebookView.setOnClickListener(null);
      facebookView = null;
    }
    if (moreView != null) {
      moreView.setOnClickListener(null);
      moreView = null;
    }
    if (noView != null) {
      noView.setOnClickListener(null);
      noView = null;
    }
    if (yesView != null) {
      yesView.setOnClickListener(null);
      yesView = null;
    }
    if (shareView != null) {
      shareView.setOnClickListener(null);
      shareView = null;
    }
    if (scoreView != null) {
      scoreView.setOnClickListener(null);
      scoreView = null;
    }
    if (rateView != null) {
      rateView.setOnClickListener(null);
      rateView = null;
    }
    if (newView != null) {
      newView.setOnClickListener(null);
      newView = null;
    }
    if (continueView != null) {
      continueView.setOnClickListener(null);
      continueView = null;
    }
    if (feedbackView != null) {
      feedbackView.setOnClickListener(null);
      feedbackView = null;
    }
    if (retryView != null) {
      retryView.setOnClickListener(null);
      retryView = null;
    }
    if (playView != null) {
      playView.setOnClickListener(null);
      playView = null;
    }
    if (countDownPlayView != null) {
      countDownPlayView.setOnClickListener(null);
      countDownPlayView = null;
    }
    if (helpCloseView != null) {
      helpCloseView.setOnClickListener(null);
      helpCloseView = null;
    }
    if (policyView != null) {
      policyView.setOnClickListener(null);
      policyView = null;
    }
    if (termsView != null) {
      termsView.setOnClickListener(null);
      termsView = null;
    }
  }
}
