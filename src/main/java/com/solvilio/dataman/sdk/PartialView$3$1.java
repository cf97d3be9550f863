package com.solvilio.dataman.sdk;

import android.app.Activity;

/**
 * Holds the sizes computed in PartialView$2 case 2: cameraPreview* is the scaled surface size and
 * partialView* is the container size.
 */
final class PartialView$3$1 implements Runnable {

    final PartialView$2 layoutTask;
    final float cameraPreviewWidth;
    final double partialViewWidth;
    final float cameraPreviewHeight;
    final double partialViewHeight;

    PartialView$3$1(PartialView$2 layoutTask, float cameraPreviewWidth, double partialViewWidth,
                    float cameraPreviewHeight, double partialViewHeight) {
        this.layoutTask = layoutTask;
        this.cameraPreviewWidth = cameraPreviewWidth;
        this.partialViewWidth = partialViewWidth;
        this.cameraPreviewHeight = cameraPreviewHeight;
        this.partialViewHeight = partialViewHeight;
    }

    @Override
    public final void run() {
        ((Activity) layoutTask.partialView.cameraConnector.mContext)
                .runOnUiThread(new AbstractSystemConnector$DisconnectTask(7, this));
    }
}
