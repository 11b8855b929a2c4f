/*
 * A tip dialog with a text and confirm/cancel buttons (or confirm only). Confirm answers 344 and
 * cancel 345 to the callback; either then dismisses the dialog.
 */
package com.velvonex.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.callback.ApiCallBack;

/**
 * Instances are made only through Builder, whose settings the constructor reads once.
 */
public class NormalTipDialog extends Dialog {

    private NormalTipDialog(Builder builder) {
        super(builder.activity);
        // Must run before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jh_dialog_normal_tip);
        TextView content = findViewById(R.id.jh_dialog_content);
        // A text set with content() takes precedence over contentResId.
        content.setText(builder.content != null ? builder.content : builder.activity.getString(builder.contentResId));
        findViewById(R.id.jh_dialog_confirm).setOnClickListener(v -> answer(builder.apiCallBack, 344));
        View cancel = findViewById(R.id.jh_dialog_cancel);
        cancel.setOnClickListener(v -> answer(builder.apiCallBack, 345));
        // The cancel button is hidden with GONE, so it also takes no space and only confirm can
        // answer.
        if (builder.oneBtn) cancel.setVisibility(View.GONE);
    }

    private void answer(ApiCallBack<String> apiCallBack, int code) {
        // The callback runs before dismiss and always receives an empty string; with no callback,
        // a button only dismisses the dialog.
        if (apiCallBack != null) apiCallBack.onFinished(code, "");
        dismiss();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Stays 0 unless contentResId() is called.
         */
        private int contentResId;
        private String content;
        private boolean oneBtn;
        private ApiCallBack<String> apiCallBack;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder contentResId(int contentResId) {
            this.contentResId = contentResId;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder showOneBtn() {
            oneBtn = true;
            return this;
        }

        public Builder apiCallBack(ApiCallBack<String> apiCallBack) {
            this.apiCallBack = apiCallBack;
            return this;
        }

        /**
         * Each build creates a new dialog, and showing it is left to the caller.
         */
        public NormalTipDialog build() {
            return new NormalTipDialog(this);
        }
    }
}
