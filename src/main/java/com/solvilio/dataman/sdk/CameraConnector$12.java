package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

import com.lormebex.BarcodeScanner$MWResult;

import java.util.ArrayList;

/**
 * Builds the image for the last result and stores it in slot 0 of val$lastImageArray.
 */
final class CameraConnector$12 implements Runnable
{
    final ArrayList val$lastImageArray;
    final boolean val$imageScanning;
    final BarcodeScanner$MWResult val$result;
    final CameraConnector this$0;
    
    CameraConnector$12(final CameraConnector this$0, final BarcodeScanner$MWResult val$result, final boolean val$imageScanning, final ArrayList val$lastImageArray) {
        this.this$0 = this$0;
        this.val$result = val$result;
        this.val$imageScanning = val$imageScanning;
        this.val$lastImageArray = val$lastImageArray;
    }
    
    @Override
    public final void run() {
        Bitmap lastDecodedFrame;
        if (this.this$0.partialView != null) {
            // A non-null result takes the decoded frame. A null result takes the latest preview
            // frame instead.
            if (this.val$result != null) {
                lastDecodedFrame = this.this$0.partialView.getLastDecodedFrame();
            }
            else {
                lastDecodedFrame = this.this$0.partialView.getLastFrame();
            }
        }
        else {
            lastDecodedFrame = null;
        }
        if (lastDecodedFrame != null && this.this$0.partialView != null) {
            // Frames from image scanning are used as they are. Only live preview frames are turned
            // by orientation.
            if (!this.val$imageScanning) {
                switch (this.this$0.partialView.theLastFrameOrientation) {
                    default: {
                        lastDecodedFrame = CameraConnector._access$1000(this.this$0, CameraConnector._access$900(this.this$0, lastDecodedFrame, 90.0f));
                        break;
                    }
                    case 3: {
                        lastDecodedFrame = CameraConnector._access$1000(this.this$0, CameraConnector._access$900(this.this$0, lastDecodedFrame, 180.0f));
                        break;
                    }
                    case 2: {
                        lastDecodedFrame = CameraConnector._access$1000(this.this$0, CameraConnector._access$900(this.this$0, lastDecodedFrame, 270.0f));
                        break;
                    }
                    case 1: {
                        // For orientation 1, the 0° pass runs only when cameraOrientation270 is
                        // set, and _access$1000 is applied either way.
                        if (this.this$0.cameraOrientation270) {
                            lastDecodedFrame = CameraConnector._access$900(this.this$0, lastDecodedFrame, 0.0f);
                        }
                        lastDecodedFrame = CameraConnector._access$1000(this.this$0, lastDecodedFrame);
                        break;
                    }
                }
            }
            // Slot 0 is written under imageLockObj, so readers that hold the same lock see a whole
            // image. The list must already hold at least one element.
            synchronized (this.this$0.imageLockObj) {
                this.val$lastImageArray.set(0, CameraConnector.access$1300(this.this$0, lastDecodedFrame, this.this$0.param_imageFormat, this.this$0.param_jpegQuality, this.this$0.param_imageSize));
            }
        }
        else {
            // Fallback is a 1x1 bitmap with size 0, so slot 0 is still filled.
            final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            synchronized (this.this$0.imageLockObj) {
                this.val$lastImageArray.set(0, CameraConnector.access$1300(this.this$0, bitmap, this.this$0.param_imageFormat, this.this$0.param_jpegQuality, 0));
            }
        }
    }
}
