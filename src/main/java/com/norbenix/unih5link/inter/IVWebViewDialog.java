/*
 * View side of PWebViewDialog: it supplies the activity and receives page progress updates and
 * close requests forwarded from WebView callbacks and page JavaScript.
 */
package com.norbenix.unih5link.inter;

import android.app.Activity;

public interface IVWebViewDialog {
    Activity getActivity();

    void showProgress();

    void hideProgress();

    void setProgressValue(int newProgress);

    void closeDialog();

    void bindPhoneNum();
}
