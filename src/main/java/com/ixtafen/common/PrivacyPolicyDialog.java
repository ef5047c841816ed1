/*
 * Builds and shows a modal privacy-policy dialog from a layout, wiring its accept, optional cancel
 * and back-key actions to a PolicyListener. The footer is parsed from an HTML string resource, its
 * link host rewritten to the app's package name, and each URLSpan swapped for a SafeURLSpan before
 * display with clickable links.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PrivacyPolicyDialog {
    /**
     * Every callback is a no-op by default, so callers override only the ones they need.
     */
    public static class PolicyListener {
        public void onAccept() {}
        public void onDismiss() {}
        public void onCancel() {}
    }
    private static CharSequence fromHtmlCompat(String html) {
        // API 24 and later take the flags overload; older releases only have the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }

    private static void replaceUrlSpan(SpannableStringBuilder builder, URLSpan span) {
        // Start, end and flags are read before removal because a removed span no longer reports
        // them; the new span covers the same text with the same flags.
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);

        builder.setSpan(new SafeURLSpan(span.getURL()), start, end, flags);
        builder.removeSpan(span);
    }

    /**
     * 显示隐私政策
     * @param context 上下文
     * @param listener 用户操作回调
     * @param canCancel 是否可以取消
     * @return 隐私政策的Dialog和View
     */
    public static Pair<AlertDialog, View> showPrivacyDialog(Activity context, PolicyListener listener, boolean canCancel) {
        // A null listener becomes the no-op default, so the handlers below call it without checks.
        final PolicyListener callback = listener == null ? new PolicyListener() : listener;
        View view = context.getLayoutInflater().inflate(R.layout.ewc_dialog_private_policy, null);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.EwcPrivateDialog)
                .setView(view)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Returning true consumes the back key, so it does not cancel the dialog;
                // onDismiss fires only on ACTION_DOWN, so one press and release calls it once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                }
                if (result && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.onDismiss();
                }
                return result;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;
        view.findViewById(R.id.ewc_pp_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept closes the dialog before notifying, whereas the cancel button below only
                // notifies and does not dismiss.
                dialog.dismiss();
                callback.onAccept();
            }
        });

        if (canCancel) {
            view.findViewById(R.id.ewc_pp_cancel).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ewc_pp_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onCancel();
                }
            });
        }
        TextView text = (TextView) view.findViewById(R.id.ewc_pp_footer);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        String policyUrl = context.getResources().getString(R.string.ewc_pp_footer);
        // The fixed host in the resource text is replaced with the app's package name, so the
        // footer links carry this app's own host.
        policyUrl = policyUrl.replaceAll("ew://ixtafen.com", "ew://" + context.getPackageName());
        SpannableStringBuilder textBuilder = (SpannableStringBuilder) fromHtmlCompat(policyUrl);

        URLSpan[] spans = textBuilder.getSpans(0, textBuilder.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceUrlSpan(textBuilder, span);
        }
        text.setText(textBuilder);

        dialog.show();
        // Returns the shown dialog and its root view so callers can dismiss it or reach its other
        // views.
        return Pair.create(dialog, view);
    }

    /**
     * 显示隐私政策
     * @param context 上下文
     * @param listener 用户操作回调
     * @return 隐私政策的Dialog和View
     */
    public static Pair<AlertDialog, View> showPrivacyPolicy(Activity context, PolicyListener listener) {
        return showPrivacyDialog(context, listener, false);
    }
}
