package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * One Runnable class serves many actions, chosen by _classId. Cases that cast mContext need it to
 * be an Activity, or they throw ClassCastException.
 */
final class CameraConnector$1 implements Runnable
{
    // Selects which action this runnable performs
    public final int _classId;
    final CameraConnector this$0;
    
    public CameraConnector$1(final CameraConnector this$0, final int _classId) {
        this._classId = _classId;
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        switch (this._classId) {
            default: {
                // No-arg Handler needs a Looper on the current thread. Delay is 0 ms once the
                // camera is initialized, otherwise 100 ms.
                new Handler().postDelayed(new AbstractSystemConnector$DisconnectTask(3, this), (long)(this.this$0.solvilioCameraManager.cameraInitialized ? 0 : 100));
                return;
            }
            case 13: {
                this.this$0.btnSoftTrigger.setSelected(false);
                return;
            }
            case 12: {
                // Full teardown. Close the scanner and reset views before closing the driver, then
                // drop partialView so later cases skip view work.
                this.this$0.closeScanner();
                if (this.this$0.partialView != null) {
                    this.this$0.partialView.resetScannerViews();
                }
                ((Activity)this.this$0.mContext).getApplication().unregisterActivityLifecycleCallbacks(this.this$0);
                this.this$0.solvilioCameraManager.closeDriver();
                this.this$0.partialView = null;
                return;
            }
            // Like 12, but keeps the lifecycle callbacks and partialView for reuse.
            case 11: {
                this.this$0.closeScanner();
                if (this.this$0.partialView != null) {
                    this.this$0.partialView.resetScannerViews();
                }
                this.this$0.solvilioCameraManager.closeDriver();
                return;
            }
            case 10: {
                this.this$0.cancelScanner();
                return;
            }
            case 9: {
                CameraConnector._access$1500(this.this$0, false);
                return;
            }
            case 8: {
                CameraConnector._access$1500(this.this$0, true);
                return;
            }
            case 7: {
                this.this$0.closeScanner();
                return;
            }
            // Cases 5 and 6 both refresh the zoom for the current preview-attached state.
            case 6: {
                if (this.this$0.partialView != null) {
                    this.this$0.partialView.updateZoom(this.this$0.isPreviewAttached);
                }
                return;
            }
            case 5: {
                if (this.this$0.partialView != null) {
                    this.this$0.partialView.updateZoom(this.this$0.isPreviewAttached);
                }
                return;
            }
            case 4: {
                // Installs the hardware-key listener on the Activity's content view.
                this.this$0.hwTriggerListener = new CameraConnector$15$1(this);
                try {
                    this.this$0.hwTriggerListenerView = (ViewGroup)((Activity)this.this$0.mContext).findViewById(android.R.id.content);
                }
                catch (Exception ex) {
                    // If the first lookup throws, fall back to searching the window's decor view
                    // for the same content id.
                    this.this$0.hwTriggerListenerView = (ViewGroup)((Activity)this.this$0.mContext).getWindow().getDecorView().findViewById(android.R.id.content);
                }
                if (this.this$0.hwTriggerListenerView != null) {
                    // The view must be focusable in touch mode and hold focus, or it gets no key
                    // events.
                    this.this$0.hwTriggerListenerView.setOnKeyListener(this.this$0.hwTriggerListener);
                    this.this$0.hwTriggerListenerView.setFocusableInTouchMode(true);
                    this.this$0.hwTriggerListenerView.requestFocus();
                    CameraConnector.access$1602(this.this$0);
                }
                return;
            }
            case 3: {
                this.this$0.closeScanner();
                return;
            }
            case 2: {
                this.this$0.toggleDecoder(false);
                return;
            }
            case 1: {
                this.this$0.btnSoftTrigger.setSelected(false);
                return;
            }
            case 0: {
                // With a software trigger or a kept paused preview, only the decoder stops and the
                // preview stays. Otherwise the whole scan is cancelled.
                if (this.this$0.param_useSWTrigger || this.this$0.param_keepPausedPreview) {
                    this.this$0.toggleDecoder(false);
                }
                else {
                    this.this$0.cancelScanner();
                }
                return;
            }
        }
    }
}
