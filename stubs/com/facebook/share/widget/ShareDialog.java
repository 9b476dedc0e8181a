// Stand-in for the Facebook SDK's ShareDialog: sharing needs a Facebook app id we may not make, so
// show() tells the registered callback that sharing is unavailable.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareVideoContent content, Mode mode) {
        // Always reports an error and opens nothing, unlike the SDK, which shows the share dialog.
        if (callback != null) callback.onError(new FacebookException("Facebook sharing is unavailable."));
    }
}
