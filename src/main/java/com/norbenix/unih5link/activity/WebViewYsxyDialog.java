/*
 * Shows a first-launch dialog with the agreement text, in which both bracketed titles are
 * clickable and open WebViewDialog on the matching page. Tapping agree stores "is_show" as "no"
 * through SharedPreferencesUtils, dismisses the dialog and calls the listener's onAgree. Tapping
 * disagree dismisses the dialog and finishes the host activity. One instance lives in a static
 * field until the dialog is dismissed; the field is then cleared so the next getIntence builds a
 * fresh dialog for the activity passed at that time.
 */
package com.norbenix.unih5link.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norbenix.unih5link.inter.SDKProtocolCallbackListener;
import com.norbenix.unih5link.utils.GetIdUtils;
import com.norbenix.unih5link.utils.SharedPreferencesUtils;

/**
 * 首次启动的用户协议与隐私政策弹窗
 */
public class WebViewYsxyDialog {
    public static final String USER_AGREEMENT_URL = "https://portal.example/agreement/user.html";
    public static final String PRIVACY_POLICY_URL = "https://portal.example/agreement/privacy.html";
    private static final String USER_AGREEMENT = "《用户协议》";
    private static final String PRIVACY_POLICY = "《隐私政策》";
    /**
     * Non-null only between construction and dismissal, because the dismiss listener resets it.
     */
    private static WebViewYsxyDialog webViewYsxyDialog;
    private final Activity activity;
    private final SDKProtocolCallbackListener listener;
    private Dialog dialog;

    private WebViewYsxyDialog(Activity activity, SDKProtocolCallbackListener listener) {
        this.activity = activity;
        this.listener = listener;
        initDialog();
    }

    /**
     * Double-checked creation: while an instance exists, the activity and listener passed here are
     * ignored and the existing dialog is returned as it is.
     */
    public static WebViewYsxyDialog getIntence(Activity activity, SDKProtocolCallbackListener listener) {
        if (webViewYsxyDialog == null) {
            synchronized (WebViewYsxyDialog.class) {
                if (webViewYsxyDialog == null) {
                    webViewYsxyDialog = new WebViewYsxyDialog(activity, listener);
                }
            }
        }
        return webViewYsxyDialog;
    }

    /**
     * Only shows the dialog; it is built once, in the constructor through initDialog.
     */
    public void showDia() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void initDialog() {
        dialog = new Dialog(activity, GetIdUtils.getStyleId(activity, "s668uni_activity_login"));
        // Neither a touch outside nor the back key can close it, so the two buttons are the only
        // way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the static here makes a later getIntence build a new dialog instead of
                // reusing one tied to an activity that may have been finished.
                webViewYsxyDialog = null;
            }
        });
        View inflate = LayoutInflater.from(activity).inflate(GetIdUtils.getLyoutId(activity, "s668uni_ysxy_dialog_layout"), null);
        TextView tvContent = inflate.findViewById(GetIdUtils.getVId(activity, "tv_ysxy_content"));
        String content = "欢迎使用!在使用前请仔细阅读" + USER_AGREEMENT + "和" + PRIVACY_POLICY
                + ",我们会按照协议收集和使用设备信息,以提供游戏与安全服务。点击\"同意\"即表示您已阅读并同意全部条款。";
        SpannableString spannable = new SpannableString(content);
        setLink(spannable, content, USER_AGREEMENT, "用户协议", USER_AGREEMENT_URL);
        setLink(spannable, content, PRIVACY_POLICY, "隐私政策", PRIVACY_POLICY_URL);
        tvContent.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the titles
        // are drawn but tapping them does nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        inflate.findViewById(GetIdUtils.getVId(activity, "btn_ysxy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before dismiss and onAgree, so the flag is already saved by the time the
                // listener runs.
                SharedPreferencesUtils.putString(activity, "is_show", "no");
                dialog.dismiss();
                listener.onAgree();
            }
        });
        inflate.findViewById(GetIdUtils.getVId(activity, "btn_ysxy_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setContentView(inflate);
    }

    /**
     * Makes the first occurrence of link in content clickable; for example, a link found at index
     * 14 with length 6 gets a span from 14 to 20. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
     * either edge out of the span. Each tap opens WebViewDialog with the given title and url and
     * an empty fourth argument.
     */
    private void setLink(SpannableString spannable, String content, String link, final String title, final String url) {
        int start = content.indexOf(link);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewDialog.getIntence(activity, title, url, "").showDia();
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
