package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

/**
 * Captures the last preview frame, turns it upright and hands it to _access$1100 for command
 * val$commandID.
 */
final class CameraConnector$11 implements Runnable
{
    final int val$commandID;
    final int val$imageFormat;
    final int val$imageQuality;
    final int val$imageSize;
    final CameraConnector this$0;
    
    CameraConnector$11(final CameraConnector this$0, final int val$commandID, final int val$imageFormat, final int val$imageQuality, final int val$imageSize) {
        this.this$0 = this$0;
        this.val$commandID = val$commandID;
        this.val$imageFormat = val$imageFormat;
        this.val$imageQuality = val$imageQuality;
        this.val$imageSize = val$imageSize;
    }
    
    @Override
    public final void run() {
        final Bitmap lastFrame = (this.this$0.partialView != null) ? this.this$0.partialView.getLastFrame() : null;
        if (lastFrame != null && this.this$0.partialView != null) {
            // Orientation 3 turns 180°, 2 turns 270°, 1 turns 0° or none, and any other value
            // turns 90°.
            switch (this.this$0.partialView.theLastFrameOrientation) {
                default: {
                    CameraConnector._access$1100(this.this$0, this.val$commandID, CameraConnector._access$1000(this.this$0, CameraConnector._access$900(this.this$0, lastFrame, 90.0f)), this.val$imageFormat, this.val$imageQuality, this.val$imageSize);
                    break;
                }
                case 3: {
                    CameraConnector._access$1100(this.this$0, this.val$commandID, CameraConnector._access$1000(this.this$0, CameraConnector._access$900(this.this$0, lastFrame, 180.0f)), this.val$imageFormat, this.val$imageQuality, this.val$imageSize);
                    break;
                }
                case 2: {
                    CameraConnector._access$1100(this.this$0, this.val$commandID, CameraConnector._access$1000(this.this$0, CameraConnector._access$900(this.this$0, lastFrame, 270.0f)), this.val$imageFormat, this.val$imageQuality, this.val$imageSize);
                    break;
                }
                case 1: {
                    Bitmap orientedFrame;
                    // The 0° pass runs only when cameraOrientation270 is set. Otherwise the frame
                    // goes on untouched.
                    if (this.this$0.cameraOrientation270) {
                        orientedFrame = CameraConnector._access$900(this.this$0, lastFrame, 0.0f);
                    }
                    else {
                        orientedFrame = lastFrame;
                    }
                    CameraConnector._access$1100(this.this$0, this.val$commandID, CameraConnector._access$1000(this.this$0, orientedFrame), this.val$imageFormat, this.val$imageQuality, this.val$imageSize);
                    break;
                }
            }
        }
        else {
            // With no frame or view, a 1x1 bitmap is sent with size 0, so the command still gets a
            // reply.
            CameraConnector._access$1100(this.this$0, this.val$commandID, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), this.val$imageFormat, this.val$imageQuality, 0);
        }
    }
}
