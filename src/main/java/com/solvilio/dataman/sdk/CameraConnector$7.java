package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

final class CameraConnector$7 implements DialogInterface.OnShowListener
{
    final CameraConnector this$0;
    
    CameraConnector$7(final CameraConnector this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // The preview container must be set before startPartialScanner runs.
        if (this.this$0.partialView != null) {
            this.this$0.partialView.setPreviewContainer(this.this$0.previewContainer);
        }
        if (this.this$0.partialView != null && (this.this$0.param_useSWTrigger || this.this$0.param_keepPausedPreview)) {
            this.this$0.partialView.setSoftTrigger(this.this$0.softTrigger);
            if (this.this$0.btnSoftTrigger != null) {
                // The soft trigger is wired for either mode, but the button shows only for the
                // software trigger.
                this.this$0.btnSoftTrigger.setVisibility(this.this$0.param_useSWTrigger ? View.VISIBLE : View.GONE);
            }
        }
        if (this.this$0.partialView != null) {
            this.this$0.partialView.startPartialScanner();
        }
        if (this.this$0.hwTriggerListenerView != null) {
            // Key events go to the dialog while it shows, so the listener goes on previewContainer
            // too, and it takes focus.
            this.this$0.previewContainer.setOnKeyListener(this.this$0.hwTriggerListener);
            this.this$0.previewContainer.setFocusableInTouchMode(true);
            this.this$0.previewContainer.requestFocus();
        }
        // Without a software trigger the scan is timed. The progress bar restarts with
        // param_timeout, then task 2 runs on the UI thread.
        if (!this.this$0.param_useSWTrigger) {
            if (this.this$0.partialView != null) {
                this.this$0.partialView.resetProgressBar(this.this$0.param_timeout);
            }
            ((Activity)this.this$0.mContext).runOnUiThread(new AbstractSystemConnector$DisconnectTask(2, this));
        }
        if (this.this$0.partialView != null && this.this$0.partialView.closeButton != null) {
            // The close button cancels the scan.
            this.this$0.partialView.closeButton.setOnClickListener(new CameraConnector$5(1, this));
        }
    }
}
