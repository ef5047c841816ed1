/*
 * Full-screen, non-cancelable dialog fragment with two buttons whose clicks are forwarded to the
 * host activity. onAttach keeps the activity as the click target when it implements
 * View.OnClickListener. The generated binder wires the ok and no views to onClick, which clears
 * pending handler work, dismisses the dialog, then forwards the clicked view. onCreateView also
 * tells the host MainActivity whether to show its hint, using AppFlags.showBottomHelp.
 */
package com.ixtafen.colorfit;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ew.coloring.princess.R;

public class SaveExitDialog extends DialogFragment {

    Handler handler = new Handler();

    private static final String TAG = SaveExitDialog.class.getSimpleName();
    @BindView(R.id.ad_view_holder)
    ViewGroup adViewHolder;

    private View.OnClickListener clickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With any other activity clickListener stays null, and then the buttons do nothing, not
        // even dismiss.
        if (activity instanceof View.OnClickListener){
            clickListener = (View.OnClickListener) activity;
        }
    }

    @OnClick(value = {R.id.ok, R.id.no})
    public void onClick(View view) {
        if (clickListener != null) {
            // Queued callbacks are dropped before dismissal so none runs after the dialog closes;
            // onDismiss clears them again for other ways of dismissing.
            cancelPendingCallbacks();
            dismiss();
            clickListener.onClick(view);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close it, so it closes only through dismiss.
        setCancelable(false);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_exit, container, false);
        ButterKnife.bind(this, view);
        ((MainActivity) getActivity()).shouldShowHint(AppFlags.showBottomHelp);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        cancelPendingCallbacks();
        super.onDismiss(dialog);
    }

    private void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }
}
