package com.solvilio.dataman.sdk;

import com.lormebex.cameramanager.SolvilioCameraManager$CameraStateCallback;

import java.util.Date;

final class PartialView$9 implements DataManSystem$OnResponseReceivedListener, SolvilioCameraManager$CameraStateCallback {

    public final int classId;
    final Object owner;

    @Override
    public final void onResponseReceived(DataManSystem sender , DmccResponse response) {
        // classId 1 handles battery responses for a DataManSystem owner. Any other value handles
        // heartbeat responses, with owner as a DataManSystem$HeartbeatTask.
        switch (classId) {
            case 1:
                // A non-numeric payload is ignored. The next query is posted 60000 ms later even
                // after an error.
                if(response.getError() == null) {
                    String payload = response.getPayLoad();
                    if (null != payload) {
                        try {
                            int batteryLevel = Integer.valueOf(payload);
                            if(((DataManSystem) owner).mConnector instanceof MXConnectServiceConnector)
                                ((MXConnectServiceConnector)((DataManSystem) owner).mConnector).sendBatteryStatusUpdateToMXConnect(batteryLevel);
                        } catch(Exception ex) {}
                    }
                }

                // re-run every 60 seconds
                ((DataManSystem) owner).batteryUpdateHandler.postDelayed(((DataManSystem) owner).batteryStateUpdateRunnable, 60000L);
                break;
            default:
                // Any status other than NO_ERROR raises the missed event. _access$200 is called
                // only when heartbeats are enabled and the idle time exceeds the interval: with an
                // interval of 5000, 7000 ms idle triggers it and 3000 ms does not.
                if (response.getStatus() != DmccResponseStatusCode.NO_ERROR) {
                    ((DataManSystem) ((DataManSystem$HeartbeatTask) owner).this$0).mEventDispatcher.raiseHeartbeatResponseMissedEvent(sender);
                    // Determine how long it has been since the last DMCC operation.
                    Date now = new Date();
                    long msSinceLastDmccOp = now.getTime() - ((DataManSystem) ((DataManSystem$HeartbeatTask) owner).this$0).mConnector.getLastOperationTime().getTime();

                    // Only react when heartbeats are enabled and the connection has been idle
                    // for longer than the heartbeat interval.
                    if (((DataManSystem) ((DataManSystem$HeartbeatTask) owner).this$0).mHeartbeatEnabled
                            && msSinceLastDmccOp > ((DataManSystem) ((DataManSystem$HeartbeatTask) owner).this$0).mHeartbeatInterval) {
                        DataManSystem._access$200((DataManSystem) ((DataManSystem$HeartbeatTask) owner).this$0);
                    }
                }
                break;
        }
    }

    public PartialView$9(final int classId0, final Object owner0) {
        classId = classId0;
        owner = owner0;
    }

    @Override
    public final void onFailedToOpen(RuntimeException e) {
        ((PartialView) owner).displayCameraDriverErrorAndCloseDriver(e.getMessage());
    }

    @Override
    public final void onOpened() {
        // Same sequence as a restart in PartialView$2 case 0: preview, state, frame request, then
        // zoom.
        PartialView partialView = (PartialView) owner;
        partialView.cameraConnector.solvilioCameraManager.startPreview();
        partialView.cameraConnector.state = partialView.cameraConnector.startingState;
        partialView.cameraConnector.solvilioCameraManager.requestPreviewFrame(partialView.handler, 1);
        partialView.updateZoom(false);
    }

}
