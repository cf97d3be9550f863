/*
 * Delivers device events to application callbacks. It holds one optional listener per event kind.
 * Each raise method is called by the code that receives the data and posts a Runnable to the
 * Handler given at construction, so the callback runs on that Handler's thread instead of the
 * caller's. A raise method queues nothing when its listener is null at call time, and the queued
 * Runnable reads the field again before calling, so a listener cleared in between is skipped.
 * Image events are the one case that serves two listeners and decodes the payload.
 */
package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

final class EventDispatcher {
    /**
     * Every callback goes through this Handler, so callbacks run one at a time on the thread of
     * its Looper, in the order the raise methods posted them.
     */
    private final Handler mHandler;

    /**
     * There is one slot per event kind, and null means nobody listens; since there is no list,
     * setting a listener replaces the previous one instead of adding to it.
     */
    DataManSystem.OnBinaryDataTransferProgressListener mOnBinaryDataTransferProgressListener;
    DataManSystem.OnCodeQualityDataArrivedListener mOnCodeQualityDataArrivedListener;
    DataManSystem.OnConnectedListener mOnConnectedListener;
    DataManSystem.OnConnectionErrorListener mOnConnectionErrorListener;
    DataManSystem.OnDisconnectedListener mOnDisconnectedListener;
    DataManSystem.OnHeartbeatResponseMissedListener mOnHeartbeatResponseMissedListener;
    DataManSystem.OnImageArrivedListener mOnImageArrivedListener;
    DataManSystem.OnImageDataArrivedListener mOnImageDataArrivedListener;
    DataManSystem.OnImageGraphicsArrivedListener mOnImageGraphicsArrivedListener;
    DataManSystem.OnOffProtocolByteReceivedListener mOnOffProtocolByteReceivedListener;
    DataManSystem.OnReadStringArrivedListener mOnReadStringArrivedListener;
    DataManSystem.OnStatusEventArrivedListener mOnStatusEventArrivedListener;
    DataManSystem.OnSystemWentOfflineListener mOnSystemWentOfflineListener;
    DataManSystem.OnSystemWentOnlineListener mOnSystemWentOnlineListener;
    DataManSystem.OnTrainingResultArrivedListener mOnTrainingResultArrivedListener;
    DataManSystem.OnXmlResultArrivedListener mOnXmlResultArrivedListener;
    DataManSystem.OnXmlStatisticsArrivedListener mOnXmlStatisticsArrivedListener;

    EventDispatcher(Handler handler) {
        mHandler = handler;
    }

    /**
     * Reports progress of a binary transfer with the direction fixed to Incoming. The sizes are
     * passed through unchanged, so totalDataSize 4096 and bytesTransferred 1024 reach the listener
     * as 1024 of 4096.
     */
    final void raiseBinaryDataTransferProgressEvent(final DataManSystem dataManSystem, final int totalDataSize, final int bytesTransferred) {
        // This check runs on the calling thread so no Runnable is queued when nobody listens; a
        // listener registered after a null check here misses this event.
        if (mOnBinaryDataTransferProgressListener != null) {
            final TransferDirection direction = TransferDirection.Incoming;
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The field is read again on the Handler thread into a local because it may
                    // have been replaced or cleared since the post, and the local keeps the null
                    // check and the call on the same object.
                    DataManSystem.OnBinaryDataTransferProgressListener listener = mOnBinaryDataTransferProgressListener;
                    if (listener != null) {
                        listener.onBinaryDataTransferProgress(dataManSystem, direction, totalDataSize, bytesTransferred);
                    }
                }
            });
        }
    }

    final void raiseCodeQualityDataArrivedEvent(final DataManSystem dataManSystem, final String codeQualityData) {
        if (mOnCodeQualityDataArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnCodeQualityDataArrivedListener listener = mOnCodeQualityDataArrivedListener;
                    if (listener != null) {
                        listener.onCodeQualityDataArrived(dataManSystem, codeQualityData);
                    }
                }
            });
        }
    }

    /**
     * Connection state events below carry only the system; their order is the order the raise
     * calls were made, because the Handler runs posts in sequence.
     */
    final void raiseConnectedEvent(final DataManSystem dataManSystem) {
        if (mOnConnectedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnConnectedListener listener = mOnConnectedListener;
                    if (listener != null) {
                        listener.onConnected(dataManSystem);
                    }
                }
            });
        }
    }

    /**
     * The exception object is handed to the listener as given, later on the Handler thread, not
     * rethrown here.
     */
    final void raiseConnectionErrorEvent(final DataManSystem dataManSystem, final Exception exception) {
        if (mOnConnectionErrorListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnConnectionErrorListener listener = mOnConnectionErrorListener;
                    if (listener != null) {
                        listener.onConnectionError(dataManSystem, exception);
                    }
                }
            });
        }
    }

    final void raiseDisconnectedEvent(final DataManSystem dataManSystem) {
        if (mOnDisconnectedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnDisconnectedListener listener = mOnDisconnectedListener;
                    if (listener != null) {
                        listener.onDisconnected(dataManSystem);
                    }
                }
            });
        }
    }

    final void raiseHeartbeatResponseMissedEvent(final DataManSystem dataManSystem) {
        if (mOnHeartbeatResponseMissedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnHeartbeatResponseMissedListener listener = mOnHeartbeatResponseMissedListener;
                    if (listener != null) {
                        listener.onHeartbeatResponseMissed(dataManSystem);
                    }
                }
            });
        }
    }

    /**
     * Posts when either image listener is set. Inside the Runnable each listener is read again and
     * served independently: the raw-bytes listener first, then the Bitmap listener.
     */
    final void raiseImageArrivedEvent(final DataManSystem dataManSystem, final int resultId, final DmccResponse response) {
        if (mOnImageArrivedListener != null || mOnImageDataArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnImageDataArrivedListener dataListener = mOnImageDataArrivedListener;
                    DataManSystem.OnImageArrivedListener imageListener = mOnImageArrivedListener;
                    if (dataListener != null) {
                        dataListener.onImageDataArrived(dataManSystem, resultId, response.getBinaryData());
                    }

                    if (imageListener != null) {
                        // Decoding happens on the Handler thread, once per event, and only when a
                        // Bitmap listener is present. BitmapFactory returns null for bytes it
                        // cannot decode, and that null is passed straight to the listener.
                        byte[] imageData = response.getBinaryData();
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel with no alpha, so a 640x480 image needs
                        // 614,400 bytes instead of 1,228,800 with the default ARGB_8888.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        imageListener.onImageArrived(dataManSystem, resultId, BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options));
                    }
                }
            });
        }
    }

    /**
     * The graphics text travels with the same resultId as the image, which lets a listener match
     * the two; this method does not check that pairing.
     */
    final void raiseImageGraphicsArrivedEvent(final DataManSystem dataManSystem, final int resultId, final String imageGraphicsData) {
        if (mOnImageGraphicsArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnImageGraphicsArrivedListener listener = mOnImageGraphicsArrivedListener;
                    if (listener != null) {
                        listener.onImageGraphicsArrived(dataManSystem, resultId, imageGraphicsData);
                    }
                }
            });
        }
    }

    /**
     * Each call posts a separate Runnable for a single byte, so a run of bytes outside the
     * protocol arrives as one callback per byte, in order.
     */
    final void raiseOffProtocolByteReceivedEvent(final DataManSystem dataManSystem, final byte offProtocolByte) {
        if (mOnOffProtocolByteReceivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnOffProtocolByteReceivedListener listener = mOnOffProtocolByteReceivedListener;
                    if (listener != null) {
                        listener.onOffProtocolByteReceived(dataManSystem, offProtocolByte);
                    }
                }
            });
        }
    }

    /**
     * The decoded text and its resultId are forwarded as a pair; neither is checked or changed
     * here.
     */
    final void raiseReadStringArrivedEvent(final DataManSystem dataManSystem, final int resultId, final String readString) {
        if (mOnReadStringArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnReadStringArrivedListener listener = mOnReadStringArrivedListener;
                    if (listener != null) {
                        listener.onReadStringArrived(dataManSystem, resultId, readString);
                    }
                }
            });
        }
    }

    final void raiseStatusEventArrivedEvent(final DataManSystem dataManSystem, final String statusEvent) {
        if (mOnStatusEventArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnStatusEventArrivedListener listener = mOnStatusEventArrivedListener;
                    if (listener != null) {
                        listener.onStatusEventArrived(dataManSystem, statusEvent);
                    }
                }
            });
        }
    }

    final void raiseSystemWentOfflineEvent(final DataManSystem dataManSystem) {
        if (mOnSystemWentOfflineListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnSystemWentOfflineListener listener = mOnSystemWentOfflineListener;
                    if (listener != null) {
                        listener.onSystemWentOffline(dataManSystem);
                    }
                }
            });
        }
    }

    final void raiseSystemWentOnlineEvent(final DataManSystem dataManSystem) {
        if (mOnSystemWentOnlineListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnSystemWentOnlineListener listener = mOnSystemWentOnlineListener;
                    if (listener != null) {
                        listener.onSystemWentOnline(dataManSystem);
                    }
                }
            });
        }
    }

    final void raiseTrainingResultArrivedEvent(final DataManSystem dataManSystem, final String trainingResult) {
        if (mOnTrainingResultArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnTrainingResultArrivedListener listener = mOnTrainingResultArrivedListener;
                    if (listener != null) {
                        listener.onTrainingResultArrived(dataManSystem, trainingResult);
                    }
                }
            });
        }
    }

    /**
     * Like the other string events, the XML result is forwarded as received, with no parsing on
     * either thread.
     */
    final void raiseXmlResultArrivedEvent(final DataManSystem dataManSystem, final int resultId, final String xmlResult) {
        if (mOnXmlResultArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnXmlResultArrivedListener listener = mOnXmlResultArrivedListener;
                    if (listener != null) {
                        listener.onXmlResultArrived(dataManSystem, resultId, xmlResult);
                    }
                }
            });
        }
    }

    final void raiseXmlStatisticsArrivedEvent(final DataManSystem dataManSystem, final String xmlStatistics) {
        if (mOnXmlStatisticsArrivedListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DataManSystem.OnXmlStatisticsArrivedListener listener = mOnXmlStatisticsArrivedListener;
                    if (listener != null) {
                        listener.onXmlStatisticsArrived(dataManSystem, xmlStatistics);
                    }
                }
            });
        }
    }

    /**
     * Passing null removes the listener; later raise calls then queue nothing, and Runnables
     * already queued see null and skip the call.
     */
    final void setOnBinaryDataTransferProgressListener(DataManSystem.OnBinaryDataTransferProgressListener l) {
        this.mOnBinaryDataTransferProgressListener = l;
    }

    final void setOnCodeQualityDataArrivedListener(DataManSystem.OnCodeQualityDataArrivedListener l) {
        this.mOnCodeQualityDataArrivedListener = l;
    }

    final void setOnConnectedListener(DataManSystem.OnConnectedListener l) {
        this.mOnConnectedListener = l;
    }

    final void setOnConnectionErrorListener(DataManSystem.OnConnectionErrorListener l) {
        this.mOnConnectionErrorListener = l;
    }

    final void setOnDisconnectedListener(DataManSystem.OnDisconnectedListener l) {
        this.mOnDisconnectedListener = l;
    }

    final void setOnHeartbeatResponseMissedListener(DataManSystem.OnHeartbeatResponseMissedListener l) {
        this.mOnHeartbeatResponseMissedListener = l;
    }

    /**
     * Setting only this listener, with no image-data listener, is enough for
     * raiseImageArrivedEvent to post and decode the image.
     */
    final void setOnImageArrivedListener(DataManSystem.OnImageArrivedListener l) {
        this.mOnImageArrivedListener = l;
    }

    /**
     * Setting only this listener makes image events deliver raw bytes without decoding any Bitmap.
     */
    final void setOnImageDataArrivedListener(DataManSystem.OnImageDataArrivedListener l) {
        this.mOnImageDataArrivedListener = l;
    }

    final void setOnImageGraphicsArrivedListener(DataManSystem.OnImageGraphicsArrivedListener l) {
        this.mOnImageGraphicsArrivedListener = l;
    }

    final void setOnOffProtocolByteReceivedListener(DataManSystem.OnOffProtocolByteReceivedListener l) {
        this.mOnOffProtocolByteReceivedListener = l;
    }

    final void setOnReadStringArrivedListener(DataManSystem.OnReadStringArrivedListener l) {
        this.mOnReadStringArrivedListener = l;
    }

    final void setOnStatusEventArrivedListener(DataManSystem.OnStatusEventArrivedListener l) {
        this.mOnStatusEventArrivedListener = l;
    }

    final void setOnSystemWentOfflineListener(DataManSystem.OnSystemWentOfflineListener l) {
        this.mOnSystemWentOfflineListener = l;
    }

    final void setOnSystemWentOnlineListener(DataManSystem.OnSystemWentOnlineListener l) {
        this.mOnSystemWentOnlineListener = l;
    }

    final void setOnTrainingResultArrivedListener(DataManSystem.OnTrainingResultArrivedListener l) {
        this.mOnTrainingResultArrivedListener = l;
    }

    final void setOnXmlResultArrivedListener(DataManSystem.OnXmlResultArrivedListener l) {
        this.mOnXmlResultArrivedListener = l;
    }

    /**
     * Like every setter here, this is a plain field write with no synchronization; the Runnables
     * read the field at run time, not at post time.
     */
    final void setOnXmlStatisticsArrivedListener(DataManSystem.OnXmlStatisticsArrivedListener l) {
        this.mOnXmlStatisticsArrivedListener = l;
    }
}
