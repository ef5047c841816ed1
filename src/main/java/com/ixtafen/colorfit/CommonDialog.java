/*
 * Shows one of many dialog variants from a single DialogFragment, choosing the variant by the Type
 * stored under KEY_TYPE in its arguments. onCreateView reveals the layout section whose id is
 * "stub_" plus the lowercase type name and binds views with ButterKnife. It then fills
 * type-specific content: a ten-minute countdown offer, a two-page help pager, a no-ads offer, or a
 * follow or download mission. Taps go through onClick, which either reports an Action to the
 * host's ActionListener, launches an intent, or starts sharing a rendered image on a worker
 * thread. The host activity must implement ActionListener, and for purchase types and sharing it
 * must be a MainActivity; every dismissal also reports Type.DISMISS to it.
 */
package com.ixtafen.colorfit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.ew.coloring.princess.R;
import com.ixtafen.common.SocialMedia;
import com.ixtafen.common.widget.SimplePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

import data.PrefsUtils;
import support.ToastUtils;
import util.Logger;
import util.ShareUtils;

public class CommonDialog extends DialogFragment {

    /**
     * TAG is both the log name and the fragment tag; show() looks it up so that a second request
     * while a dialog is added is dropped rather than stacked.
     */
    private static final String TAG = CommonDialog.class.getSimpleName();

    /**
     * Set by setTitleIcon from the type, and hidden for HELP.
     */
    @BindView(butterknife.R.id.title)
    ImageView title;

    @BindView(R.id.no_ad_price)
    TextView noAdPrice;

    @BindView(R.id.container)
    View stubContainer;

    @BindView(R.id.progressBar)
    View progressBar;

    /**
     * Rewritten once per second by the PURCHASE_PATTERN timer, whose onTick checks it for null
     * before writing.
     */
    @BindView(R.id.countDown)
    TextView countDownTextView;

    @BindView(R.id.no_ad_description)
    TextView noAdDescription;
    @BindView(R.id.purchase_all_pattern_description)
    TextView purchaseAllPatternDescription;

    /**
     * For PURCHASE_PATTERN, showNext moves from the running countdown to the next child when the
     * offer runs out, and the retry button advances it one child as well.
     */
    @BindView(R.id.viewAnimator)
    ViewAnimator viewAnimator;

    @BindView(R.id.shareContainer)
    View shareContainer;

    @BindView(R.id.missionImage)
    ImageView missionImage;

    @BindView(R.id.rewardImage)
    ImageView rewardImage;

    @BindView(R.id.action)
    TextView action;

    @BindView(R.id.close)
    View close;

    @BindView(R.id.purchase_all_pattern_price)
    TextView purchaseAllPatternPrice;

    @BindView(butterknife.R.id.text)
    TextView textView;

    /**
     * Read from KEY_TYPE in onCreateView and sent back with each Action, so the listener can tell
     * which dialog a YES came from.
     */
    private Type type;

    /**
     * The host activity, cast in onAttach; a host that does not implement ActionListener fails
     * there with a ClassCastException.
     */
    private ActionListener listener;
    /**
     * Created only for PURCHASE_PATTERN while time remains, and cancelled in onDestroyView.
     */
    private CountDownTimer countDownTimer;
    /**
     * Filled from KEY_MISSION only for the MISSION type; the action button and openMissionLink
     * read it.
     */
    Mission mission;

    /**
     * Types without their own case, such as AD, MISSION or HELP, fall through to the generic
     * prompt icon.
     */
    private void setTitleIcon(ImageView imageView, Type type) {
        int icon;
        switch (type) {
            case RATE:
                icon = R.drawable.top_evaluation;
                break;
            case APP:
                icon = R.drawable.top_ourapp;
                break;
            case DELETE:
                icon = R.drawable.top_delete;
                break;
            case SHARE:
                icon = R.drawable.top_share;
                break;
            case PURCHASE_NOADS:
                icon = R.drawable.top_vip;
                break;
            case SETTING:
                icon = R.drawable.top_setting;
                break;
            default:
                icon = R.drawable.top_prompt;
                break;
        }
        imageView.setImageResource(icon);
    }

    public static void show(FragmentActivity activity, Type type) {
        // Uses an empty bundle, so the dialog gets only its type.
        show(activity, type, new Bundle());
    }

    /**
     * As show(activity, type), with the dialog's extra arguments in bundle.
     */
    static void show(FragmentActivity activity, Type type, Bundle bundle) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // An existing fragment under TAG makes this call return without showing anything.
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment != null) {
            return;
        }

        CommonDialog dialog = new CommonDialog();
        // KEY_TYPE is written into the caller's bundle, so any other keys the caller put there,
        // such as KEY_MISSION or KEY_REMIND_TIME, reach onCreateView alongside it.
        bundle.putSerializable("KEY_TYPE", type);
        dialog.setArguments(bundle);
        dialog.show(manager, TAG);
    }


    private void shareImage(final String packageName) {
        // Close, back-cancel and every share button are switched off and the progress bar shown,
        // so no second share can start while the worker runs; they are not re-enabled, and the
        // dialog is dismissed at the end instead.
        close.setEnabled(false);
        setCancelable(false);
        progressBar.setVisibility(View.VISIBLE);

        int[] shareIds = new int[]{
                R.id.google_plus,
                R.id.instagram,
                R.id.facebook,
                R.id.twitter,
                R.id.more,
        };
        for (int id : shareIds) {
            shareContainer.findViewById(id).setEnabled(false);
        }

        // Taken on the main thread: the worker keeps this activity even if the fragment detaches.
        final MainActivity activity = (MainActivity) getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheDir = new File(activity.getCacheDir(), "images");
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                // A random UUID name gives each share its own PNG in cache/images, so an earlier
                // file is never overwritten; the stream URI carries only this name under the share
                // path of the app's authority.
                File file = new File(cacheDir, UUID.randomUUID().toString() + ".png");
                // The activity renders the picture on this worker thread; the bitmap is recycled
                // right after saving because only the file is needed from here on.
                Bitmap bitmap = activity.renderBitmap();
                ShareUtils.saveBitmap(bitmap, file);
                bitmap.recycle();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + activity.getString(R.string.authorities) + "/share/" + file.getName()));
                intent.setType("image/png;text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "#ColorGame");
                // A null or empty package, as passed by the More button, opens the system chooser;
                // otherwise the intent is aimed at that one app. Either way startActivity runs
                // only if some activity resolves it, and the dialog is dismissed in both cases.
                if (TextUtils.isEmpty(packageName)) {
                    Intent share = Intent.createChooser(intent, activity.getString(R.string.share));
                    if (activity.getPackageManager().queryIntentActivities(share, 0).size() > 0) {
                        activity.startActivity(share);
                    }
                } else {
                    intent.setPackage(packageName);
                    if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        activity.startActivity(intent);
                    }
                }
                // dismiss() must run on the main thread, so it is posted back from the worker. A
                // dialog that left its activity meanwhile has nothing to dismiss.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        }).start();
    }

    public void showPurchaseNoAdsDialog() {
        // Unlike show(), this removes any fragment already under TAG instead of giving up, then
        // shows a PURCHASE_NOADS dialog under the same tag; the MISSION vip button calls it right
        // after dismiss().
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
        }

        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TYPE", Type.PURCHASE_NOADS);
        dialog.setArguments(bundle);
        dialog.show(manager, TAG);
    }

    void openMissionLink() {
        Intent intent = null;
        if (SocialMedia.FACEBOOK.label.equals(mission.platform)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + mission.account));
        } else if (SocialMedia.INSTAGRAM.label.equals(mission.platform)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/" + mission.account));
            intent.setPackage(SocialMedia.INSTAGRAM.packageName);
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + mission.account));
            }
        } else if (SocialMedia.TWITTER.label.equals(mission.platform)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + mission.userId));
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + mission.account));
            }
        }
        startActivity(intent);
        // The reward is unlocked off the main thread by UnlockTask as soon as the link is
        // launched, with rewardId as the mission id and MainActivity.unlockKey(mission) as the
        // unlock key.
        new Thread(new UnlockTask(getActivity(), mission.rewardId, MainActivity.unlockKey(mission))).start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ActionListener) activity;
    }

    @OnClick({R.id.feedback, R.id.facebook, R.id.twitter, R.id.instagram, R.id.more, R.id.no_ad_price, R.id.no, R.id.rate
            , R.id.terms, R.id.policy, R.id.action, R.id.continue_, R.id.new_, R.id.purchase_all_pattern_price, R.id.yes
            , R.id.google_plus, R.id.close, R.id.retry, R.id.help_close})
    @Optional
    public void onClick(View view) {
        // The four social buttons only record their network here; sharing for them happens after
        // the switch.
        SocialMedia sm = null;
        switch (view.getId()) {
            case R.id.feedback:
                dismiss();
                // The dialog is dismissed first; without any email app the user gets a toast
                // instead of an empty chooser.
                Intent i = ShareUtils.emailIntent(getActivity(), "feedback@app-support.example");
                if (getActivity().getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                    startActivity(Intent.createChooser(i, getString(R.string.send_email)));
                } else {
                    ToastUtils.showResource(getActivity(), R.string.no_email_client);
                }
                break;
            case R.id.more:
                shareImage(null);
                break;
            case R.id.facebook:
                sm = SocialMedia.FACEBOOK;
                break;
            case R.id.instagram:
                sm = SocialMedia.INSTAGRAM;
                break;
            case R.id.twitter:
                sm = SocialMedia.TWITTER;
                break;
            case R.id.google_plus:
                sm = SocialMedia.GOOGLE_PLUS;
                break;
            // no_ad_price, purchase_all_pattern_price and yes all report Action.YES, and the
            // listener tells them apart by the type sent with it.
            case R.id.no_ad_price:
                dismiss();
                listener.onAction(type, Action.YES);
                break;
            case R.id.no:
            case R.id.close:
                dismiss();
                break;
            case R.id.help_close:
                dismiss();
                break;
            case R.id.rate:
                dismiss();
                startActivity(ShareUtils.rateIntent(getActivity()));
                break;
            case R.id.terms:
                dismiss();
                startActivity(new Intent(getActivity(), TermActivity.class));
                break;
            case R.id.policy:
                dismiss();
                startActivity(new Intent(getActivity(), PrivateActivity.class));
                break;
            case R.id.action:
                dismiss();
                // Follow missions open the profile and unlock via openMissionLink. Any other kind
                // opens the store page and records packageName to rewardId in
                // MainActivity.missionNames, without unlocking anything here.
                if ("follow".equals(mission.kind)) {
                    MobclickAgent.onEvent(getActivity(), "click_mission_follow");
                    openMissionLink();
                } else {
                    MobclickAgent.onEvent(getActivity(), "click_mission_download");
                    startActivity(ShareUtils.marketIntent(getActivity(), mission.packageName));
                    MainActivity.missionNames.put(mission.packageName, mission.rewardId);
                }
                break;
            case R.id.continue_:
                dismiss();
                listener.onAction(type, Action.CONTINUE);
                break;
            case R.id.purchase_all_pattern_price:
                dismiss();
                listener.onAction(type, Action.YES);
                break;
            case R.id.new_:
                dismiss();
                listener.onAction(type, Action.NEW);
                break;
            case R.id.retry:
                viewAnimator.showNext();
                break;
            case R.id.yes:
                dismiss();
                listener.onAction(type, Action.YES);
                break;
        }
        // Social buttons share only when the dialog is not FOLLOW, and only when the app is
        // installed; otherwise a toast names the missing app by its label.
        if (sm != null && type != Type.FOLLOW) {
            if (ShareUtils.isInstalled(getActivity(), sm.packageName)) {
                shareImage(sm.packageName);
            } else {
                ToastUtils.showText(view.getContext(), getString(R.string.format_no_app, sm.label));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable by default; shareImage turns this off while a share is running.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommonDialog);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);

        type = (Type) getArguments().getSerializable("KEY_TYPE");
        // Every type shown needs a matching view id in dialog_common: PURCHASE_NOADS, for example,
        // reveals "stub_purchase_noads".
        view.findViewById(getResources().getIdentifier("stub_" + type.name().toLowerCase(), "id", getActivity().getPackageName())).setVisibility(View.VISIBLE);

        ButterKnife.bind(this, view);

        // Tablets get a fixed, wider container taken from a dimension resource.
        if (getResources().getBoolean(R.bool.tablet)) {
            View container2 = view.findViewById(R.id.container);
            container2.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.tablet_dialog_width);
            container2.requestLayout();
        }

        setTitleIcon(title, type);

        // Types without a case here get only their revealed section and title icon.
        switch (type) {
            case PURCHASE_PATTERN:
                MainActivity activity = (MainActivity) getActivity();
                if (!TextUtils.isEmpty(activity.purchasePatternPrice)) {
                    purchaseAllPatternPrice.setText(activity.purchasePatternPrice);
                }
                if (!TextUtils.isEmpty(activity.purchasePatternDescription)) {
                    purchaseAllPatternDescription.setText(activity.purchasePatternDescription);
                }
                // MainActivity.showPurchasePatternDialog passes KEY_REMIND_TIME. Without it getLong
                // yields 0, so spendTime is the whole elapsedRealtime since boot and the offer
                // counts as expired.
                long spendTime = SystemClock.elapsedRealtime() - getArguments().getLong("KEY_REMIND_TIME");
                // The offer runs ten minutes (600000 ms) from KEY_REMIND_TIME. If 270000 ms have
                // passed, time is 330000, and the first tick formats as minute 5 and second
                // (330000 - 300000) / 1000 = 30, giving "05:30".
                long time = 1000 * 60 * 10 - spendTime;
                if (time > 0) {
                    countDownTimer = new CountDownTimer(time, 1000) {
                        private String formatTime(long time) {
                            int minute = (int) (time / (1000 * 60));
                            int second = (int) ((time - minute * 60 * 1000) / 1000);
                            return String.format("%02d:%02d", minute, second);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (countDownTextView != null) {
                                countDownTextView.setText(formatTime(millisUntilFinished));
                            }
                        }

                        @Override
                        public void onFinish() {
                            viewAnimator.showNext();
                        }
                    }.start();
                } else {
                    // With no time left there is no timer; the animator jumps straight to the
                    // expired child.
                    viewAnimator.showNext();
                }
                break;
            case HELP:
                // The help pager replaces the usual frame, so the container, title and close
                // button are hidden, and the pages themselves dismiss the dialog.
                stubContainer.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
                ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
                viewPager.setAdapter(new SimplePagerAdapter() {
                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        int layoutId;
                        // Position 0 inflates the first help page; any other position, here only
                        // 1, inflates the second.
                        if (position == 0) {
                            layoutId = R.layout.item_help_1;
                        } else {
                            layoutId = R.layout.item_help_2;
                        }
                        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
                        // Clicks on the content itself must not close the dialog
                        view.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        // A tap on the page outside its inner container closes the dialog.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        });
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public int getCount() {
                        return 2;
                    }
                });
                // The indicator is tied to the pager only after the adapter is set, so it sees
                // both pages.
                CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
                pageIndicator.setViewPager(viewPager);
                break;
            case PURCHASE_NOADS:
                // For the no-ads offer a tap anywhere on the root view closes the dialog.
                // Description and price come from MainActivity and replace the layout's text only
                // when they are non-empty.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                MainActivity activity1 = (MainActivity) getActivity();
                if (!TextUtils.isEmpty(activity1.noAdsDescription)) {
                    noAdDescription.setText(activity1.noAdsDescription);
                }
                if (!TextUtils.isEmpty(activity1.noAdsPrice)) {
                    noAdPrice.setText(activity1.noAdsPrice);
                }
                break;
            case MISSION:
                mission = getArguments().getParcelable("KEY_MISSION");

                // The rewardId prefix picks the lock image: "brush" shows the pen and "colorGroup"
                // the color group; any other prefix keeps the layout's image.
                boolean unlockBrush = mission.rewardId.startsWith("brush");
                if (unlockBrush) {
                    rewardImage.setImageResource(R.drawable.lock_pen);
                } else {
                    if (mission.rewardId.startsWith("colorGroup")) {
                        rewardImage.setImageResource(R.drawable.lock_color_group);
                    }
                }

                // Levels are stored from 1, and drawable levels from 0, so mission level 1 selects
                // drawable level 0.
                rewardImage.setImageLevel(mission.level - 1);

                // Download missions load the remote app icon. Follow missions show the platform's
                // icon, chosen by matching the SocialMedia label, and relabel the action button as
                // follow.
                boolean download = "download".equals(mission.kind);
                if (download) {
                    missionImage.setImageURI(Uri.parse(mission.iconUrl));
                } else {
                    if (SocialMedia.FACEBOOK.label.equals(mission.platform)) {
                        missionImage.setImageResource(R.drawable.icon_facebook);
                    } else if (SocialMedia.INSTAGRAM.label.equals(mission.platform)) {
                        missionImage.setImageResource(R.drawable.icon_instagram);
                    } else if (SocialMedia.TWITTER.label.equals(mission.platform)) {
                        missionImage.setImageResource(R.drawable.icon_twitter);
                    }
                    action.setText(R.string.follow);
                }

                // The text is picked from the two flags: download or follow, brush or palette.
                // Follow texts also insert the platform name, and any reward that is not a brush
                // uses the palette text.
                if (download) {
                    if (unlockBrush) {
                        textView.setText(getString(R.string.unlock_brush_download_app));
                    } else {
                        textView.setText(getString(R.string.unlock_palette_download_app));
                    }
                } else {
                    if (unlockBrush) {
                        textView.setText(getString(R.string.unlock_brush_follow, mission.platform));
                    } else {
                        textView.setText(getString(R.string.unlock_palette_follow, mission.platform));
                    }
                }

                // The vip button swaps this mission dialog for the no-ads offer.
                view.findViewById(R.id.vip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        showPurchaseNoAdsDialog();
                    }
                });
                break;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps the timer from ticking or calling showNext after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, whether by a button, a tap outside the content, or back, also reports
        // DISMISS with YES to the host.
        listener.onAction(Type.DISMISS, Action.YES);
    }

    /**
     * Besides picking the title icon and the switch cases, each name's lowercase form picks the
     * layout section. DISMISS is sent only from onDismiss as a signal to the host.
     */
    public enum Type {
        AD, DELETE, SHARE, RATE, VIP, UNLOCK_EVAL, APP, RESET, PROMPT
        , FOLLOW, PURCHASE_PATTERN, PURCHASE_NOADS, DISMISS, HELP, SAVE_EXIT, MISSION, SETTING
    }

    public enum Action {
        YES, NEW, CONTINUE, NO
    }

    public interface ActionListener {
        void onAction(Type type, Action action);
    }

    /**
     * Grants a mission reward after a delay. It keeps only the application context, so no activity
     * is held during the wait.
     */
    static class UnlockTask implements Runnable {
        String missionId;
        String rewardValue;
        Context appContext;

        UnlockTask(Context context, String missionId, String rewardValue) {
            this.appContext = context.getApplicationContext();
            this.missionId = missionId;
            this.rewardValue = rewardValue;
        }

        @Override
        public void run() {
            // Blocks only this worker thread, for five seconds, before any flag changes.
            SystemClock.sleep(5000);

            // The mission flag is cleared and the unlock flag for rewardValue is set, both through
            // PrefsUtils.
            PrefsUtils.putMissionFlag(appContext, missionId, false);
            PrefsUtils.putUnlockFlag(appContext, rewardValue, true);

            Logger.log("unlock " + missionId);
        }
    }
}
