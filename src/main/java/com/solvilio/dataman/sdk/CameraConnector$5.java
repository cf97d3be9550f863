package com.solvilio.dataman.sdk;

import android.view.View;

final class CameraConnector$5 implements View.OnClickListener
{
    public final int _classId;
    /**
     * Its type depends on _classId: 0 is CameraConnector, 1 is CameraConnector$7, anything else a
     * DisconnectTask wrapping CameraConnector$1. A mismatch throws ClassCastException.
     */
    final Object _fieldThis;
    
    public CameraConnector$5(final int _classId, final Object fieldThis) {
        this._classId = _classId;
        this._fieldThis = fieldThis;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (this._classId) {
            default: {
                ((CameraConnector$1)((AbstractSystemConnector$DisconnectTask)this._fieldThis).this$0).this$0.cancelScanner();
                return;
            }
            case 1: {
                ((CameraConnector$7)this._fieldThis).this$0.cancelScanner();
                return;
            }
            case 0: {
                final CameraConnector cameraConnector = (CameraConnector)this._fieldThis;
                // Sets the decoder to the opposite of the button's selected state.
                cameraConnector.toggleDecoder(!cameraConnector.btnSoftTrigger.isSelected());
                return;
            }
        }
    }
}
