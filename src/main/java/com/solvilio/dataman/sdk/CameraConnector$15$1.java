package com.solvilio.dataman.sdk;

import android.view.KeyEvent;
import android.view.View;

final class CameraConnector$15$1 implements View.OnKeyListener
{
    final CameraConnector$1 this$1;
    
    CameraConnector$15$1(final CameraConnector$1 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public final boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        // Only key codes 24 and 25 are handled. Other keys return false so normal handling goes
        // on.
        if (keyEvent.getKeyCode() != 25 && keyEvent.getKeyCode() != 24) {
            return false;
        }
        // Both events of a press are consumed, but only action 1 acts, so one press triggers once.
        if (keyEvent.getAction() == 1) {
            // Starts a scan when idle and cancels when scanning.
            if (!this.this$1.this$0.isScanning) {
                CameraConnector._access$1500(this.this$1.this$0, false);
            }
            else {
                this.this$1.this$0.cancelScanner();
            }
        }
        return true;
    }
}
