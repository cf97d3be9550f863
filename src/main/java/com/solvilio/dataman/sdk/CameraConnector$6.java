package com.solvilio.dataman.sdk;

import android.content.DialogInterface;

final class CameraConnector$6 implements DialogInterface.OnDismissListener
{
    final CameraConnector this$0;
    
    CameraConnector$6(final CameraConnector this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // Undoes the key listener that onShow put on previewContainer. The check matches the one
        // used there.
        if (this.this$0.hwTriggerListenerView != null) {
            this.this$0.previewContainer.setOnKeyListener(null);
            this.this$0.previewContainer.setFocusableInTouchMode(false);
        }
        // Cancels the scan before access$302 and access$402 run.
        this.this$0.cancelScanner();
        CameraConnector.access$302(this.this$0);
        CameraConnector.access$402(this.this$0);
    }
}
