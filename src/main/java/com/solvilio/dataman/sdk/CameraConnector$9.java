package com.solvilio.dataman.sdk;

import android.os.Handler;

final class CameraConnector$9 implements Runnable
{
    final CameraConnector this$0;
    final boolean val$toggle;
    
    CameraConnector$9(final CameraConnector this$0, final boolean val$toggle) {
        this.this$0 = this$0;
        this.val$toggle = val$toggle;
    }
    
    @Override
    public final void run() {
        // Defers task 4 by 1 ms on the calling thread's Looper, so that thread needs one.
        new Handler().postDelayed(new AbstractSystemConnector$DisconnectTask(4, this), 1L);
    }
}
