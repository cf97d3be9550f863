package com.solvilio.dataman.sdk;

import android.graphics.SurfaceTexture;
import android.widget.RelativeLayout;

final class PartialView$6 implements Runnable

{

    public final int classId;
    final Object owner;
    final Object argument;

    @Override
    public final void run() {
        // classId 0 releases a SurfaceTexture, 1 disconnects the DataManSystem in owner, and any
        // other value stores argument as the soft button.
        switch (classId) {
            case 0:
                SurfaceTexture img = (SurfaceTexture) argument;
                if (img != null)
                    img.release();
                break;
            case 1:
                // Battery polling is stopped before disconnecting so no new query is posted.
                // argument is the sender passed to the disconnected event.
                if (((DataManSystem) owner).batteryUpdateHandler != null)
                    ((DataManSystem) owner).batteryUpdateHandler.removeCallbacks(((DataManSystem) owner).batteryStateUpdateRunnable);

                if( ((DataManSystem) owner).mBatteryReporterEnabled )
                    if( ((DataManSystem) owner).mBatteryReporterFuture != null )
                        ((DataManSystem) owner).mBatteryReporterFuture.cancel(false);

                if(((DataManSystem) owner).handleConnectorDisconnect) {
                    ((DataManSystem) owner).tryDisconnectAndCleanupConnection();
                }
                else {
                    ((DataManSystem) owner).mConnectionState = ConnectionState.Disconnected;
                }
                ((DataManSystem) owner).mEventDispatcher.raiseDisconnectedEvent((DataManSystem) argument);
                break;
            default:
                ((PartialView) owner).softButton = (RelativeLayout) argument;
        }

    }

    public PartialView$6(final int classId0, final Object owner0,
                          final Object argument0) {
        classId = classId0;
        argument = argument0;
        owner = owner0;
    }

}
