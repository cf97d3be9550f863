package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.Bisnis.AstraOtoshop.R;
import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;
import com.solvilio.mobile.barcode.sdk.SolvilioCameraManagerFactory;
import com.lormebex.BarcodeScanner;
import com.lormebex.cameramanager.SolvilioCameraManager;
import com.lormebex.mwoverlay.MWOverlay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All mutable state of one camera connection lives in these fields. Work arrives on two kinds of
 * thread: the caller of writeImpl and readImpl, and the UI thread reached through runOnUiThread,
 * which needs mContext to be an Activity. The response buffer is shared between them, with
 * readLock used to wake a waiting reader.
 */
final class CameraConnector extends AbstractSystemConnector {
    ImageButton btnSoftTrigger;
    Dialog fullScreenScanner;
    private GraphicalResult graphicalResultTMP;
    View.OnKeyListener hwTriggerListener;
    Context mContext;
    MWOverlay mwOverlay;
    ViewGroup previewContainer;
    PartialView partialView = null;
    boolean isScanning = false;
    boolean isPreviewAttached = false;
    private String cmbMW_regKey = null;
    private String cmbMW_regCustomData = null;
    private boolean didRegisterSDK = false;
    boolean param_showPreviewAlways = true;
    boolean param_showZoom = true;
    boolean param_showFlash = true;
    boolean param_useHWTrigger = true;
    boolean param_useSWTrigger = true;
    boolean param_useHighRes = false;
    boolean param_showClose = false;
    boolean param_startWithFlash = false;
    boolean param_keepPausedPreview = false;
    /**
     * Scan timeout in milliseconds; 60000 is one minute. Every place that posts timeoutRunnable
     * first checks that the value is above zero, so zero or a negative value turns the timeout
     * off.
     */
    int param_timeout = 60000;
    int param_effortLevel = 2;
    private int param_previewOptions = 0;
    int param_cameraMode = 0;
    int param_dmcc_response = 0;
    int param_dmcc_header = 1;
    int param_resultType = 1;
    /**
     * Result outputs to send, by index: 0 or 7 the plain read string, 1 the XML result, 2 the XML
     * statistics, 3 the last image and 4 the SVG graphics. Only index 0 starts enabled.
     */
    boolean[] param_resultTypeArray = {true, false, false, false, false, false, false, false, false, false, false};
    /**
     * Largest zoom reported by the camera manager; -1 means it has not been asked yet, and
     * updateZoomLevels fetches and caches it on first use.
     */
    int maxZoom = -1;
    int param_ZoomLevel1 = 0;
    int param_ZoomLevel2 = 0;
    int zoomLevel = 0;
    /**
     * Zoom percentages for the two zoom steps as last applied. updateZoomLevels copies them from
     * param_ZoomLevel1 and param_ZoomLevel2 and caps them at maxZoom, and GET CAMERA.ZOOM-PERCENT
     * reports these capped values.
     */
    int firstZoom = 150;
    int secondZoom = 300;
    /**
     * Number of beeps after each frame that yields kept codes, and the pitch index 0 to 2 that
     * picks one of three tones in foundBarcode. The BEEP command plays its own tones and leaves
     * these unchanged.
     */
    int numberOfBeeps = 1;
    int beepPitch = 1;
    boolean vibrateOnDecode = true;
    int param_focusTime = 3000;
    boolean param_lightInternalEnable = false;
    Point cameraResolution = null;
    /**
     * Camera field of view as four ints in the order left, right, top, bottom: cropToCameraFOV
     * takes the width as [1] - [0] and the height as [3] - [2]. It stays null until SET
     * DECODER.ROI-PERCENT fetches it from the preview view.
     */
    int[] cameraFOV = null;
    boolean usePercentageROI = true;
    /**
     * Default region of interest in percent, held as left, top, width and height rather than as
     * two corners: 2, 2, 96, 96 spans from 2% to 98% on both axes.
     */
    final Rect RECT_FULL = new Rect(2, 2, 96, 96);
    Rect param_RECT_ROI = new Rect();
    Rect param_RECT_ROI_p = new Rect(new Rect(this.RECT_FULL.left, this.RECT_FULL.top, this.RECT_FULL.right, this.RECT_FULL.bottom));
    boolean param_targetDecodingEnabled = false;
    /**
     * Target-decoding window in percent of the image, given as a center point and a size; SET
     * DECODER.CENTERING-WINDOW changes it and returnSVGResult draws it. The defaults describe a
     * 10% square at the center.
     */
    float param_targetDecodingLeftPosition = 50.0f;
    float param_targetDecodingTopPosition = 50.0f;
    float param_targetDecodingWidth = 10.0f;
    float param_targetDecodingHeight = 10.0f;
    boolean param_displayTargetEnabled = false;
    boolean param_targetDecodingUseCentering = true;
    /**
     * Trigger type; 5 is the continuous mode, in which a completed read restarts the timeout
     * instead of closing the scanner, and no vibration is given.
     */
    int param_triggerType = 2;
    int param_duplicates_timeout = 1000;
    /**
     * Image output settings for result images: format 0 is the bitmap from DmccUtils, 1 JPEG and 2
     * PNG; quality applies to JPEG only; image size is the number of halvings applied by
     * downscaleImage, so 1 gives half the width and half the height.
     */
    int param_imageFormat = 1;
    int param_jpegQuality = 50;
    int param_imageSize = 1;
    /**
     * Made on the first beep and released in disconnectImpl, so a later beep builds a fresh one.
     */
    private ToneGenerator toneG = null;
    /**
     * A Handler built with no argument binds to the looper of the thread that constructs the
     * connector, so that thread needs a looper, and the timeout runs on it.
     */
    final Handler timeoutHandler = new Handler();
    // Runs when a scan reaches param_timeout without completing
    final Runnable timeoutRunnable = () -> {
        if (this.partialView != null) {
            this.partialView.resetProgressBar(0);
        }
        this.cancelScanner();
    };
    boolean cameraOrientation270 = false;
    /**
     * Only the values 1 and 2 are set here: foundBarcode sets state 2 whenever a frame does not
     * finish a scan, and startScanner sets startingState to 2 only when decoding starts right
     * away.
     */
    int state = 1;
    int startingState = 1;
    RelativeLayout softTrigger = null;
    /**
     * Codes needed to finish one scan. With more than one, allowPartial lets a cancel or a short
     * still-image read report what was found, and allowReRead is how many recent results a code
     * with the same text must be apart from to be kept again; 0 keeps every repeat.
     */
    int param_numberOfCodes = 1;
    boolean param_allowPartial = false;
    int param_allowReRead = 0;
    /**
     * Per-group limits within one multi-code scan, for the groups that foundSymbologyGroupByMWType
     * returns: 2, 3 and 4 for the named groups and 1 for everything else.
     */
    int param_max_DM = 1;
    int param_max_QR_Maxi_Aztec = 1;
    int param_max_1D_Stacked_Postal = 1;
    int param_max_DotCode = 1;
    /**
     * Running counts for the current multi-code scan: codes found so far, and kept codes per
     * group. resetMulticodeTempParameters zeroes them after each completed, cancelled or
     * still-image scan.
     */
    private int bardodesFoundTMP = 0;
    private int OneD_Stacked_Postal_Counter = 0;
    private int DM_TMP_Counter = 0;
    private int QR_Maxi_Aztec_TMP_Counter = 0;
    private int DotCode_TMP_Counter = 0;
    /**
     * Outgoing bytes waiting for readImpl: command responses, scan results and images are all
     * appended here.
     */
    private ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
    /**
     * Index of the next byte readImpl returns. It goes back to 0 when the buffer is drained or
     * reset, and -1 marks a closed connection so readImpl returns -1.
     */
    private int readBufferPos = 0;
    /**
     * Monitor that readImpl waits on between polls; writers notify it so a waiting reader can wake
     * before its timeout runs out.
     */
    private final Object readLock = new Object();
    /**
     * Guards fetching the last frame from the preview view in grabLastFrame.
     */
    final Object imageLockObj = new Object();
    /**
     * Codes and image or SVG results gathered across the frames of one multi-code scan. Both start
     * null; resetMulticodeTempParameters and foundBarcode create them on demand.
     */
    private ArrayList graphicalResults = null;
    private ArrayList scanResults = null;
    /**
     * Running id stamped on results. Each kept frame adds its code count, and a scan with several
     * codes takes one more id for the combined result, so the per-code ids in returnXMLResult
     * count down from it.
     */
    private int resultId = 0;
    /**
     * Counters reported in the XML statistics; triggers_missed grows on each toggleDecoder(false).
     */
    private int bad_reads = 0;
    private int good_reads = 0;
    private int triggers_missed = 0;
    boolean hwTriggerListenerAdded = false;
    ViewGroup hwTriggerListenerView = null;
    private final String TAG = CameraConnector.class.getCanonicalName();
    /**
     * Processor count at construction; it bounds SET DECODER.THREADS-USED and is the default
     * thread count.
     */
    int MAX_THREADS = Runtime.getRuntime().availableProcessors();
    int param_maxThreads = this.MAX_THREADS;
    /**
     * Pending state of an IMAGE.LOAD: the announced byte count, the command id and the status to
     * answer with. -1 means nothing is expected; writeImpl sets all three back once the data has
     * arrived.
     */
    private int expectedDataValue = -1;
    private int expectedDataCommandID = -1;
    private DmccResponseStatusCode expectedDataCommandResponse = DmccResponseStatusCode.NO_ERROR;
    CommandBridge commandBridge = null;
    /**
     * True when no container was given, so startScanner builds a full-screen dialog;
     * setCameraContainer clears it when an embedding view is supplied.
     */
    boolean scanInFullScreen = true;
    SolvilioCameraManager solvilioCameraManager = null;

    final void setRegistrationKey(String registrationKey) {
        this.cmbMW_regKey = registrationKey;
    }

    final void setRegistrationCustomData(String registrationCustomData) {
        this.cmbMW_regCustomData = registrationCustomData;
    }

    /**
     * Builds the connector for a camera mode and a preview option bit set. Mode 3 selects the
     * front camera, mode 2 is refused later in connectImpl, and only modes 0 and 3 may use the
     * light. The camera is not opened here; connectImpl and startScanner do that work.
     */
    CameraConnector(Context context, int cameraMode, int previewOptions) {
        if (!this.didRegisterSDK) {
            // Registers the decoder library with an empty key at construction; connectImpl
            // registers again with the real key when one is found.
            BarcodeScanner.MWBregisterSDK("", context.getApplicationContext());
            this.didRegisterSDK = true;
        }
        this.mContext = context;
        this.mwOverlay = new MWOverlay(context);
        // The front-camera flag and the overlay settings below are static, so they apply to every
        // connector in the process and the last one built wins.
        SolvilioCameraManager.USE_FRONT_CAMERA = cameraMode == 3;
        this.solvilioCameraManager = SolvilioCameraManagerFactory.getCameraManager(this.mContext);
        MWOverlay.viewportLineColor = Color.rgb(253, 236, 80);
        MWOverlay.isViewportVisible = false;
        MWOverlay.isBlinkingLineVisible = false;
        MWOverlay.viewportLineWidth = 3.0f;
        MWOverlay.blinkingLineAlpha = 0.0f;
        this.param_previewOptions = previewOptions;
        this.param_cameraMode = cameraMode;
        this.commandBridge = new CommandBridge(this);
        this.scanInFullScreen = true;
    }

    /**
     * Appends an opening tag and its value but no closing tag, so nested elements can follow; key
     * may carry attributes. Example: XMLcloseKey(XMLaddKeyAndValue("", "status", "OK"), "status")
     * gives <status>OK</status> and a newline.
     */
    private static String XMLaddKeyAndValue(String text, String key, String value) {
        return (text + "<" + key + ">") + value;
    }

    /**
     * Appends the closing tag and a newline; pass the bare tag name, not the attributes given to
     * XMLaddKeyAndValue.
     */
    private static String XMLcloseKey(String text, String key) {
        return (text + "</" + key + ">") + "\n";
    }

    /**
     * Sorts decoder types into the four limit groups used by multi-code scans. Going by the names
     * in symbologyTypeToStringName: Data Matrix is 2, DotCode is 4, QR, Aztec and MaxiCode are 3,
     * and every other type, including 0 and unknown values, is 1.
     */
    private static int foundSymbologyGroupByMWType(int type) {
        if (type == 1) {
            return 2;
        }
        if (type == 19) {
            return 4;
        }
        if (type == 13 || type == 14 || type == 28 || type == 29) {
            return 3;
        }
        return 1;
    }

    /**
     * Readable symbology names for the XML result and the SVG labels. Several type numbers share
     * one name, and any unlisted number yields Unknown rather than failing.
     */
    private static String symbologyTypeToStringName(int type) {
        switch (type) {
            case 0:
                return "None";
            case 1:
                return "Data Matrix";
            case 2:
                return "Code 39";
            case 3:
            case 4:
            case 5:
            case 6:
                return "Databar";
            case 7:
            case 8:
            case 9:
            case 10:
                return "UPC/EAN";
            case 11:
            case 20:
                return "Code 128";
            case 12:
                return "PDF417";
            case 13:
            case 28:
                return "QR";
            case 14:
                return "AztecCode";
            case 15:
                return "Interleaved 2 of 5";
            case 16:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
                return "Code 25";
            case 17:
                return "Code 93";
            case 18:
                return "Codabar";
            case 19:
                return "DotCode";
            case 22:
                return "Code 11";
            case 23:
                return "MSI";
            case 29:
                return "MaxiCode";
            case 30:
                return "POSTNET";
            case 31:
                return "PLANET";
            case 32:
                return "USPS OneCode";
            case 33:
                return "British Post";
            case 34:
                return "Micro PDF417";
            case 35:
                return "C39 to C32";
            case 36:
                return "Australia Post";
            case 37:
                return "Telepen";
            default:
                return "Unknown";
        }
    }

    /**
     * Appends a statistics block with read_stats inside. good_reads, bad_reads and triggers_missed
     * come from this connector's counters, while the validation, overrun, overflow and item counts
     * are always written as 0.
     */
    private String addXMLStatisticsToXMLResult(String xml) {
        String stats = XMLcloseKey(XMLaddKeyAndValue(XMLcloseKey(XMLaddKeyAndValue(XMLaddKeyAndValue(XMLaddKeyAndValue(xml,
                "statistics", "\r\n"), "read_stats", "\r\n"), "good_reads", String.valueOf(this.good_reads)), "good_reads"),
                "bad_reads", String.valueOf(this.bad_reads)), "bad_reads");
        return XMLcloseKey(XMLcloseKey(stats + "<passed_validations>0</passed_validations>\r\n<failed_validations>0</failed_validations>\r\n<triggers_missed>"
                + this.triggers_missed
                + "</triggers_missed>\r\n<trigger_overruns>0</trigger_overruns>\r\n<buffer_overflows>0</buffer_overflows>\r\n<item_count>0</item_count>\r\n",
                "read_stats"), "statistics");
    }

    /**
     * Formats a command response line: ||0, then :id only when the id is not negative, then the
     * status value in brackets, the text and CR LF. Example: id 12 and text ON give ||0:12[v]ON
     * and CR LF, where v is the status value; id -1, as used for lines that do not parse, drops
     * the :id part.
     */
    private static byte[] completeCommand(int commandId, DmccResponseStatusCode statusCode, String text) {
        String line = text + "\r\n";
        String idPart;
        if (commandId >= 0) {
            idPart = ":" + commandId;
        } else {
            idPart = "";
        }
        return ("||0" + idPart + "[" + statusCode.getValue() + "]" + line).getBytes();
    }

    /**
     * Sends a binary payload as a header line ||0:id[v]length CR LF followed by the raw bytes,
     * both appended to readBuffer. Example: a 1200-byte JPEG for command 7 gives the header
     * ||0:7[v]1200 and then the 1200 bytes. Readers are notified before each write; the reader's
     * poll loop still finds the bytes on its next pass.
     */
    private void completeCommandWithData(int commandId, byte[] data) {
        DmccResponseStatusCode statusCode = DmccResponseStatusCode.NO_ERROR;
        String header = ("||0:" + commandId + "[") + statusCode.getValue() + "]" + data.length + "\r\n";
        if (header != null) {
            byte[] bytes = header.getBytes(Charset.forName("US-ASCII"));
            synchronized (this.readLock) {
                this.readLock.notify();
            }
            synchronized (this.readBuffer) {
                try {
                    this.readBuffer.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (this.readLock) {
            this.readLock.notify();
        }
        synchronized (this.readBuffer) {
            try {
                this.readBuffer.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rotates a frame by the given degrees, subtracting 180 when cameraOrientation270 is set, so
     * 90 becomes -90. An empty bitmap or a failed rotation yields a 1 x 1 blank bitmap, so callers
     * never get null.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        float rotation = this.cameraOrientation270 ? degrees - 180.0F : degrees;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0 && height > 0) {
            try {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IllegalArgumentException e) {
                Log.d(this.TAG, "Result bitmap rotation failed: " + e.getMessage());
            }
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Crops to the camera field of view. Example: fov {100, 740, 0, 480} gives a crop at x 100, y
     * 0 of 640 x 480. If the crop would run past the bitmap, a blank bitmap of the crop size is
     * returned instead; an empty or inverted field of view yields 1 x 1.
     */
    private Bitmap cropToCameraFOV(Bitmap bitmap) {
        int[] fov = this.cameraFOV;
        int left = fov[0];
        int top = fov[2];
        int width = fov[1] - left;
        int height = fov[3] - top;
        if (width > 0 && height > 0) {
            boolean exceedsWidth = left + width > bitmap.getWidth();
            boolean exceedsHeight = top + height > bitmap.getHeight();
            try {
                return !exceedsWidth && !exceedsHeight ? Bitmap.createBitmap(bitmap, left, top, width, height)
                        : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                Log.d(this.TAG, "Cropping result bitmap failed: " + e.getMessage());
            }
        }
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Answers LIVEIMG.SEND: optionally downscales, encodes in the chosen format and writes the
     * bytes through completeCommandWithData under the command's id. The bitmap is recycled after
     * encoding, so callers must not reuse it; a format outside 0 to 2 sends nothing.
     */
    private void sendImage(int commandId, Bitmap bitmap, int format, int quality, int downscale) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The size test keeps the 1 x 1 placeholder from being scaled down to a zero size.
        if (downscale > 0 && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = downscaleImage(bitmap, downscale);
        }
        if (format == 0) {
            completeCommandWithData(commandId, DmccUtils.generateBitmap(bitmap));
            bitmap.recycle();
        } else if (format == 1) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            completeCommandWithData(commandId, stream.toByteArray());
            bitmap.recycle();
        } else if (format == 2) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            completeCommandWithData(commandId, stream.toByteArray());
            bitmap.recycle();
        }
    }

    // Fetches the last frame; camera frames are rotated upright and cropped to the field of view
    private Bitmap grabLastFrame(boolean fromImage) {
        Bitmap frame;
        synchronized (this.imageLockObj) {
            frame = this.partialView != null ? this.partialView.getLastFrame() : null;
        }
        // No preview view or no frame yet gives a 1 x 1 blank bitmap, so the caller always has
        // something to encode.
        if (frame == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        // Still images are returned as loaded; only camera frames get the 90 degree turn and the
        // crop, and the crop waits until cameraFOV has been fetched.
        if (!fromImage) {
            frame = rotateBitmap(frame, 90.0F);
            if (this.cameraFOV != null) {
                frame = cropToCameraFOV(frame);
            }
        }
        return frame;
    }

    /**
     * Starts or resumes a scan. startPaused, or a soft trigger in use, leaves decoding off until a
     * trigger; otherwise decoding and the timeout start at once. With no preview yet it either
     * opens a full-screen dialog, whose show listener starts the preview, or starts the embedded
     * preview directly; with a preview already up it only turns the decoder on.
     */
    private void startScanner(boolean startPaused) {
        if (!this.param_useSWTrigger && !startPaused) {
            this.startingState = 2;
            this.isScanning = true;
            // The timeout is posted before the preview exists, so its clock includes camera
            // start-up.
            if (this.param_timeout > 0) {
                this.timeoutHandler.postDelayed(this.timeoutRunnable, this.param_timeout);
            }
        } else {
            this.startingState = 1;
        }
        if (!this.isPreviewAttached) {
            if (this.scanInFullScreen) {
                this.previewContainer = new RelativeLayout(this.mContext);
                this.previewContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Full-screen mode: a new container fills a fullscreen dialog. DialogShowListener
                // attaches the preview once the dialog is on screen, and DialogDismissListener
                // cancels the scan and drops both references when it closes.
                this.fullScreenScanner = new Dialog(this.mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(this.fullScreenScanner.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                this.fullScreenScanner.addContentView(this.previewContainer, this.previewContainer.getLayoutParams());
                this.fullScreenScanner.setOnDismissListener(new DialogDismissListener(this));
                this.fullScreenScanner.setOnShowListener(new DialogShowListener(this));
                this.fullScreenScanner.getWindow().setAttributes(params);
                this.fullScreenScanner.show();
            } else {
                if (this.btnSoftTrigger != null) {
                    this.btnSoftTrigger.setVisibility(this.param_useSWTrigger ? View.VISIBLE : View.GONE);
                }
                if (this.partialView != null) {
                    this.partialView.startPartialScanner();
                }
                // Without a soft trigger decoding is already running, so the progress bar counts
                // down the full timeout.
                if (this.partialView != null && !this.param_useSWTrigger) {
                    this.partialView.resetProgressBar(this.param_timeout);
                }
                // Flash at start, the camera's real resolution and the close button (DisconnectTask 3)
                new ScannerTask(this, 14).run();
                ((Activity) this.mContext).runOnUiThread(() -> {
                    if (this.partialView != null) {
                        this.partialView.turnDecoder_ON_OFF(this.isScanning);
                    }
                });
            }
        } else {
            // A preview that is already attached, as with a kept paused preview, only needs the
            // decoder and timeout turned on.
            toggleDecoder(true);
        }
        // Set last, so a second call takes the toggleDecoder branch rather than building another
        // dialog or preview.
        this.isPreviewAttached = true;
    }

    /**
     * Turns decoding on or off for an attached preview. Either way it first clears any pending
     * timeout, so at most one timeout is queued; turning on reposts it and refills the progress
     * bar, turning off counts a missed trigger and empties the bar. The light is turned on only
     * when enabling with param_startWithFlash set, and off in every other case.
     */
    final void toggleDecoder(boolean enable) {
        toggleFlash(this.param_startWithFlash && enable);
        try {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        } catch (Exception ignored) {
        }
        if (enable) {
            this.isScanning = true;
            int timeout = this.param_timeout;
            if (timeout > 0) {
                this.timeoutHandler.postDelayed(this.timeoutRunnable, timeout);
            }
            PartialView partialView = this.partialView;
            if (partialView != null) {
                partialView.resetProgressBar(this.param_timeout);
            }
        } else {
            this.isScanning = false;
            this.triggers_missed++;
            PartialView partialView = this.partialView;
            if (partialView != null) {
                partialView.resetProgressBar(0);
            }
        }
        ImageButton imageButton = this.btnSoftTrigger;
        if (imageButton != null) {
            // The soft trigger button shows as selected while decoding and stays visible either
            // way.
            imageButton.setSelected(enable);
            this.btnSoftTrigger.setVisibility(View.VISIBLE);
        }
        PartialView partialView = this.partialView;
        if (partialView != null) {
            partialView.turnDecoder_ON_OFF(enable);
        }
    }

    /**
     * Ends a scan that is running or shown and reports its outcome. It does nothing when neither
     * isPreviewAttached nor isScanning is set, so repeated calls add no extra bad read. A
     * multi-code scan that allows partial results and has at least one code sends the collected
     * codes as if complete; otherwise a bad read is counted and empty results are sent.
     */
    final void cancelScanner() {
        DmccResponseStatusCode readString = DmccResponseStatusCode.READ_STRING;
        DmccResponseStatusCode image = DmccResponseStatusCode.IMAGE;
        DmccResponseStatusCode imageGraphics = DmccResponseStatusCode.IMAGE_GRAPHICS;
        if (this.isPreviewAttached || this.isScanning) {
            // Closing first clears both flags, so the dialog's dismiss listener, which calls
            // cancelScanner again, finds nothing left to report.
            closeScanner();
            if (this.param_numberOfCodes > 1 && this.param_allowPartial && this.scanResults != null && this.scanResults.size() > 0) {
                // Report the codes collected so far as a partial result
                if (this.scanResults.size() > 1) {
                    // Two or more codes take one extra id for the combined result. Example:
                    // resultId 6 after two frames becomes 7, and returnXMLResult then lists the
                    // codes as 6 and 5 under result 7.
                    this.resultId++;
                }
                if (this.param_resultTypeArray[1]) {
                    returnXMLResult(this.resultId, this.scanResults);
                }
                if (this.param_resultTypeArray[2]) {
                    returnXMLStatistics(this.resultId);
                }
                boolean[] resultTypes = this.param_resultTypeArray;
                if (resultTypes[0] || resultTypes[7]) {
                    String text = "";
                    // Codes are joined with CR LF, with none after the last.
                    for (int index = 0; index < this.scanResults.size(); index++) {
                        text = text + ((ScanResult) this.scanResults.get(index)).getResult().text
                                + (index < this.scanResults.size() - 1 ? "\r\n" : "");
                    }
                    returnResult(readString, text, null, this.resultId);
                }
                if (this.graphicalResults != null && (this.param_resultTypeArray[3] || this.param_resultTypeArray[4])) {
                    for (GraphicalResult graphicalResult : (ArrayList<GraphicalResult>) this.graphicalResults) {
                        if (this.param_resultTypeArray[3]) {
                            returnResult(image, "", graphicalResult.getImageData(), graphicalResult.getID());
                        }
                        if (this.param_resultTypeArray[4]) {
                            try {
                                returnResult(imageGraphics, graphicalResult.getImageGraphicsData(), graphicalResult.getImageGraphicsData().getBytes("US-ASCII"), graphicalResult.getID());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Bad read: the counter and the id go up, the XML result says BAD READ, the read
                // string is empty, and the image and SVG come from the last frame with no code
                // outlines.
                this.bad_reads++;
                int newResultId = ++this.resultId;
                if (this.param_resultTypeArray[1]) {
                    returnXMLResult(newResultId, null);
                }
                if (this.param_resultTypeArray[2]) {
                    returnXMLStatistics(this.resultId);
                }
                boolean[] resultTypes = this.param_resultTypeArray;
                if (resultTypes[0] || resultTypes[7]) {
                    returnResult(readString, "", null, this.resultId);
                }
                if (this.param_resultTypeArray[3]) {
                    returnResult(image, "", returnLastImage(null, false), this.resultId);
                }
                if (this.param_resultTypeArray[4]) {
                    String svg = returnSVGResult(null, this.resultId, false);
                    try {
                        returnResult(imageGraphics, svg, svg.getBytes("US-ASCII"), this.resultId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clears counters and lists whether the scan ended good, partial or bad, so the next
            // scan starts from zero.
            resetMulticodeTempParameters();
        }
    }

    /**
     * Stops scanning and hides the preview without reporting anything; cancelScanner is the
     * variant that also sends results. It turns the light off, clears the timeout, hides the soft
     * trigger on the UI thread and closes the preview view, then dismisses the full-screen dialog
     * when there is one.
     */
    final void closeScanner() {
        this.isScanning = false;
        this.isPreviewAttached = false;
        toggleFlash(false);
        try {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        } catch (Exception ignored) {
        }
        try {
            if (this.btnSoftTrigger != null) {
                ((Activity) this.mContext).runOnUiThread(() -> {
                    this.btnSoftTrigger.setSelected(false);
                    this.btnSoftTrigger.setVisibility(View.GONE);
                });
            }
        } catch (Exception ignored) {
        }
        // startingState returns to 1, so the next start waits for a trigger unless startScanner
        // sets it again.
        if (this.partialView != null) {
            this.startingState = 1;
            this.partialView.closeScanner();
            Dialog dialog = this.fullScreenScanner;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Static form of the encoding in sendImage that returns bytes instead of sending them: bitmap
     * data for 0, JPEG at the given quality for 1, PNG for 2, and null for any other format. The
     * bitmap is recycled after each encoding.
     */
    static byte[] processImageConfig(Bitmap bitmap, int format, int quality, int downscale) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (downscale > 0 && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = downscaleImage(bitmap, downscale);
        }
        if (format != 0) {
            if (format != 1) {
                if (format != 2) {
                    return null;
                }
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                bitmap.recycle();
                return byteArrayOutputStream.toByteArray();
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            bitmap.recycle();
            return byteArrayOutputStream.toByteArray();
        }
        byte[] bitmapData = DmccUtils.generateBitmap(bitmap);
        bitmap.recycle();
        return bitmapData;
    }

    // Each downscale step halves both dimensions
    private static Bitmap downscaleImage(Bitmap bitmap, int downscale) {
        // Example: downscale 2 gives a factor of 0.25, so 1280 x 720 becomes 320 x 180; fractions
        // are cut off, so 1001 pixels at factor 0.125 gives 125.
        double factor = Math.pow(2.0, -downscale);
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor), false);
    }

    /**
     * Resets multi-code progress. Existing lists are cleared in place, so anything still holding
     * one of them sees it emptied.
     */
    private void resetMulticodeTempParameters() {
        this.bardodesFoundTMP = 0;
        this.OneD_Stacked_Postal_Counter = 0;
        this.DM_TMP_Counter = 0;
        this.QR_Maxi_Aztec_TMP_Counter = 0;
        this.DotCode_TMP_Counter = 0;
        if (this.scanResults == null) {
            this.scanResults = new ArrayList();
        } else {
            this.scanResults.clear();
        }
        if (this.graphicalResults == null) {
            this.graphicalResults = new ArrayList();
        } else {
            this.graphicalResults.clear();
        }
    }

    /**
     * Encodes the last frame with the configured image format, quality and size on a worker thread
     * while the calling thread waits for it.
     */
    private byte[] returnLastImage(BarcodeScanner.MWResult result, boolean fromImage) {
        ArrayList<byte[]> lastImage = new ArrayList<>();
        // The one-slot list lets the lambda hand its result back, since a lambda cannot assign to
        // a local variable.
        lastImage.add(null);
        new Thread(() -> lastImage.set(0, processImageConfig(grabLastFrame(fromImage), this.param_imageFormat,
                this.param_jpegQuality, this.param_imageSize))).start();
        // Wait up to five seconds, then fall back to a blank image
        int waited = 0;
        // Polls every 10 ms; after 500 polls, 5000 ms, the blank 1 x 1 fallback is encoded with no
        // downscale, and a worker that finishes later only overwrites a slot no one reads any
        // more.
        while (lastImage.get(0) == null) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            waited += 10;
            // The exact comparison works because waited grows in steps of 10 from 0.
            if (waited == 5000) {
                lastImage.set(0, processImageConfig(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                        this.param_imageFormat, this.param_jpegQuality, 0));
                break;
            }
        }
        return lastImage.get(0);
    }

    /**
     * Appends one result to readBuffer. With data it sends a header and then the bytes; without,
     * the text is framed as one line. param_dmcc_response picks the framing: 0 sends the payload
     * bare, 2 adds a length field, any other value a plain header, and param_dmcc_header above 0
     * adds ::id.
     */
    private void returnResult(DmccResponseStatusCode statusCode, String text, byte[] data, int id) {
        String line = text + "\r\n";
        if (data != null) {
            int value = statusCode.getValue();
            int length = data.length;
            String idPart = this.param_dmcc_header > 0 ? "::" + id : "";
            String header;
            if (this.param_dmcc_response != 0) {
                if (this.param_dmcc_response != 2) {
                    header = "||" + idPart + "[" + value + "]" + length + "\r\n";
                } else {
                    // Example with data: 1500 bytes, id 4 and the header on give, in mode 2,
                    // ||::4:6[v]1500 and CR LF, where 6 is the byte count of 1500 plus CR LF;
                    // other modes give ||::4[v]1500 and CR LF. With the header off, mode 2 still
                    // writes the :: marker but no id.
                    header = "||" + (this.param_dmcc_header > 0 ? "::" + id : "::") + ":"
                            + (length + "\r\n").getBytes().length + "[" + value + "]" + length + "\r\n";
                }
            } else {
                // Mode 0 writes only the data bytes, with no framing line.
                header = null;
            }
            if (header != null) {
                byte[] bytes = header.getBytes(Charset.forName("US-ASCII"));
                synchronized (this.readLock) {
                    this.readLock.notify();
                }
                synchronized (this.readLock) {
                    this.readLock.notify();
                }
                try {
                    this.readBuffer.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            synchronized (this.readLock) {
                this.readLock.notify();
            }
            synchronized (this.readLock) {
                this.readLock.notify();
            }
            try {
                this.readBuffer.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean[] resultTypes = this.param_resultTypeArray;
            // The text is sent only when a read-string output, index 0 or 7, is on; otherwise the
            // framed line carries no text.
            if (!resultTypes[0] && !resultTypes[7]) {
                line = "";
            }
            String idPart = this.param_dmcc_header > 0 ? "::" + id : "";
            int value = statusCode.getValue();
            // length counts the bytes of the text plus CR LF, as mode 2 needs. Example: ABC with
            // id 4 gives ||::4:5[v]ABC and CR LF.
            int length = line.getBytes(Charset.forName("US-ASCII")).length;
            if (this.param_dmcc_response != 0) {
                if (this.param_dmcc_response != 2) {
                    // The parser ends the payload at the first CR LF, so backslash, CR and LF in
                    // the text go escaped. Example: "A\r\nB" is framed as "||[1]A\\r\\nB\r\n".
                    line = "||" + idPart + "[" + value + "]" + (line.isEmpty() ? line : text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n") + "\r\n");
                } else {
                    line = "||" + (this.param_dmcc_header > 0 ? "::" + id : "::") + ":" + length + "[" + value + "]" + line;
                }
            }
            byte[] bytes = line.getBytes(Charset.forName("US-ASCII"));
            synchronized (this.readLock) {
                this.readLock.notify();
            }
            try {
                this.readBuffer.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the SVG overlay for a result. The size comes from the preview container, or from the
     * first result when there is no container, and camera frames use the field-of-view size
     * instead. Camera frames get the region of interest and the target drawn first, then each code
     * gets an outlined polygon and two text labels. With neither a container nor results it
     * returns a bare, empty group.
     */
    private String returnSVGResult(ArrayList results, int id, boolean fromImage) {
        View container = this.previewContainer;
        int imageWidth;
        int imageHeight;
        if (container == null) {
            if (results == null || results.size() <= 0) {
                return "<svg id=\"" + id
                        + "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"><g xml:space=\"preserve\" stroke=\"#00FF00\" id=\""
                        + id + "\"></g></svg>";
            }
            imageHeight = ((BarcodeScanner.MWResult) results.get(0)).imageHeight;
            imageWidth = ((BarcodeScanner.MWResult) results.get(0)).imageWidth;
        } else {
            imageHeight = container.getMeasuredHeight();
            imageWidth = container.getMeasuredWidth();
        }
        // Four corners per code, in the same order as the results.
        PointF[] corners = new PointF[results != null ? results.size() * 4 : 0];
        String resultColor = String.format("#%06X", 65280);
        String targetColor = String.format("#%06X", 16776960);
        if (results != null && results.size() > 0) {
            if (fromImage) {
                BarcodeScanner.MWResult first = (BarcodeScanner.MWResult) results.get(0);
                // Still-image mode scales the image to fill the view and trims the overflow
                // equally on both sides. Example: a 1000 x 500 image in a 500 x 500 view has
                // ratios 2 and 1, so scale is 500 / 500 = 1 and offsetX is (1000 - 500) / 2 = 250,
                // moving a corner at x 300 to x 50.
                float imageRatio = (float) first.imageWidth / first.imageHeight;
                float viewWidth = imageWidth;
                float viewHeight = imageHeight;
                float viewRatio = viewWidth / viewHeight;
                float scale = viewWidth / first.imageWidth;
                float offsetX;
                float offsetY;
                // Scale to fill the preview and center the overflowing side
                if (viewRatio > imageRatio) {
                    // A view wider than the image keeps width scaling and trims top and bottom: a
                    // 500 x 500 image in a 1000 x 500 view gives scale 2 and offsetY (1000 - 500)
                    // / 2 = 250.
                    offsetY = (first.imageHeight * scale - viewHeight) / 2.0F;
                    offsetX = 0.0F;
                } else {
                    if (viewRatio < imageRatio) {
                        scale = viewHeight / first.imageHeight;
                        offsetX = (first.imageWidth * scale - viewWidth) / 2.0F;
                    } else {
                        offsetX = 0.0F;
                    }
                    offsetY = 0.0F;
                }
                for (int index = 0; index < results.size(); index++) {
                    BarcodeScanner.MWResult result = (BarcodeScanner.MWResult) results.get(index);
                    int base = index * 4;
                    if (result.locationPoints != null) {
                        corners[base] = new PointF(result.locationPoints.p1.x * scale - offsetX, result.locationPoints.p1.y * scale - offsetY);
                        corners[base + 1] = new PointF(result.locationPoints.p2.x * scale - offsetX, result.locationPoints.p2.y * scale - offsetY);
                        corners[base + 2] = new PointF(result.locationPoints.p3.x * scale - offsetX, result.locationPoints.p3.y * scale - offsetY);
                        corners[base + 3] = new PointF(result.locationPoints.p4.x * scale - offsetX, result.locationPoints.p4.y * scale - offsetY);
                    }
                }
            } else {
                // Camera frames are drawn in field-of-view coordinates, replacing the container
                // size, so this path needs cameraFOV to be set.
                imageWidth = this.cameraFOV[1] - this.cameraFOV[0];
                imageHeight = this.cameraFOV[3] - this.cameraFOV[2];
                if (this.partialView != null) {
                    int orientation = this.partialView.theLastFrameOrientation;
                    // Orientations 1 and 3 keep the axes and only shift by the field-of-view
                    // origin.
                    if (orientation == 1 || orientation == 3) {
                        for (int index = 0; index < results.size(); index++) {
                            BarcodeScanner.MWResult result = (BarcodeScanner.MWResult) results.get(index);
                            int base = index * 4;
                            if (result.locationPoints != null) {
                                corners[base] = new PointF(result.locationPoints.p1.x - this.cameraFOV[0], result.locationPoints.p1.y - this.cameraFOV[2]);
                                corners[base + 1] = new PointF(result.locationPoints.p2.x - this.cameraFOV[0], result.locationPoints.p2.y - this.cameraFOV[2]);
                                corners[base + 2] = new PointF(result.locationPoints.p3.x - this.cameraFOV[0], result.locationPoints.p3.y - this.cameraFOV[2]);
                                corners[base + 3] = new PointF(result.locationPoints.p4.x - this.cameraFOV[0], result.locationPoints.p4.y - this.cameraFOV[2]);
                            }
                        }
                    } else {
                        // Portrait frames: swap axes
                        for (int index = 0; index < results.size(); index++) {
                            BarcodeScanner.MWResult result = (BarcodeScanner.MWResult) results.get(index);
                            int base = index * 4;
                            if (result.locationPoints != null) {
                                // Axes are swapped and shifted into the field of view: x' =
                                // imageHeight - y - fovLeft and y' = x - fovTop.
                                corners[base] = new PointF(result.imageHeight - result.locationPoints.p1.y - this.cameraFOV[0], result.locationPoints.p1.x - this.cameraFOV[2]);
                                corners[base + 1] = new PointF(result.imageHeight - result.locationPoints.p2.y - this.cameraFOV[0], result.locationPoints.p2.x - this.cameraFOV[2]);
                                corners[base + 2] = new PointF(result.imageHeight - result.locationPoints.p3.y - this.cameraFOV[0], result.locationPoints.p3.x - this.cameraFOV[2]);
                                corners[base + 3] = new PointF(result.imageHeight - result.locationPoints.p4.y - this.cameraFOV[0], result.locationPoints.p4.x - this.cameraFOV[2]);
                            }
                        }
                    }
                }
            }
        }
        String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<svg id=\"" + id
                + "\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\""
                + imageWidth + "px\" height=\"" + imageHeight + "px\" viewBox=\"0 0 " + imageWidth + " " + imageHeight
                + "\" fill=\"none\">\r\n";
        if (!fromImage) {
            // The ROI rect holds left/top and width/height as percentages
            Rect roi = this.param_RECT_ROI_p;
            // Example with the default 2, 2, 96, 96 on a 1000 x 800 image: left 20, top 16, right
            // 960 + 20 = 980, bottom 16 + 768 = 784.
            float widthFraction = roi.right / 100.0F;
            float width = imageWidth;
            float heightFraction = roi.bottom / 100.0F;
            float height = imageHeight;
            float left = roi.left / 100.0F * width;
            float top = roi.top / 100.0F * height;
            float right = widthFraction * width + left;
            float bottom = top + heightFraction * height;
            svg = svg + "<g xml:space=\"preserve\" stroke=\"#0000FF\" id=\"" + id
                    + "\">\n<polygon class=\"ROI\" fill=\"none\" points=\"" + left + "," + top + " " + right + "," + top + " "
                    + right + "," + bottom + " " + left + "," + bottom + "\" />\r\n</g>\r\n";
        }
        // The target is drawn only for camera frames with both target decoding and its display on.
        // With centering it uses the configured window; without it, a 1% box at the center.
        if (this.param_targetDecodingEnabled && this.param_displayTargetEnabled && !fromImage) {
            float targetWidth = 1.0F;
            float targetCenterX = 50.0F;
            float targetCenterY;
            float targetHeight;
            if (this.param_targetDecodingUseCentering) {
                targetCenterX = this.param_targetDecodingLeftPosition;
                targetCenterY = this.param_targetDecodingTopPosition;
                targetWidth = this.param_targetDecodingWidth;
                targetHeight = this.param_targetDecodingHeight;
            } else {
                targetCenterY = 50.0F;
                targetHeight = 1.0F;
            }
            // Clips the box to the 0 to 100 percent range. Example: center 2 and width 10 give
            // left -3, so the width shrinks to 7 and x starts at 0; center 98 gives left 93, and
            // 93 + 10 exceeds 100, so the width becomes 7.
            float targetLeft = targetCenterX - targetWidth / 2.0F;
            float targetTop = targetCenterY - targetHeight / 2.0F;
            if (targetLeft >= 0.0F) {
                if (targetLeft + targetWidth > 100.0F) {
                    targetWidth = 100.0F - targetLeft;
                }
            } else {
                targetWidth += targetLeft;
            }
            if (targetTop >= 0.0F) {
                if (targetTop + targetHeight > 100.0F) {
                    targetHeight = 100.0F - targetTop;
                }
            } else {
                targetHeight += targetTop;
            }
            float width = imageWidth;
            float x = (!(targetLeft >= 0.0F) ? 0.0F : targetLeft) / 100.0F * width;
            float height = imageHeight;
            float y = (!(targetTop >= 0.0F) ? 0.0F : targetTop) / 100.0F * height;
            float boxWidth = targetWidth / 100.0F * width;
            float boxHeight = targetHeight / 100.0F * height;
            String group = svg + "<g xml:space=\"preserve\" stroke=\"" + targetColor + "\" id=\"" + id + "\">\n";
            float right = x + boxWidth;
            float bottom = y + boxHeight;
            if (this.param_targetDecodingUseCentering) {
                // Two bracket shapes marking the centering window
                float third = boxWidth / 3.0F;
                // Each bracket is three lines: a top arm one third of the box wide, the full
                // vertical side and a matching bottom arm, so the middle third of the top and
                // bottom edges stays open.
                float leftInner = x + third;
                String lines = group + "<line x1=\"" + x + "\" y1=\"" + y + "\" x2=\"" + leftInner + "\" y2=\"" + y
                        + "\" stroke-width=\"4\"/>\n";
                lines = lines + "<line x1=\"" + x + "\" y1=\"" + y + "\" x2=\"" + x + "\" y2=\"" + bottom
                        + "\" stroke-width=\"4\"/>\n";
                lines = lines + "<line x1=\"" + leftInner + "\" y1=\"" + bottom + "\" x2=\"" + x + "\" y2=\"" + bottom
                        + "\" stroke-width=\"4\"/>\n";
                float rightInner = third * 2.0F + x;
                lines = lines + "<line x1=\"" + right + "\" y1=\"" + y + "\" x2=\"" + rightInner + "\" y2=\"" + y
                        + "\" stroke-width=\"4\"/>\n";
                lines = lines + "<line x1=\"" + right + "\" y1=\"" + y + "\" x2=\"" + right + "\" y2=\"" + bottom
                        + "\" stroke-width=\"4\"/>\n";
                svg = lines + "<line x1=\"" + right + "\" y1=\"" + bottom + "\" x2=\"" + rightInner + "\" y2=\"" + bottom
                        + "\" stroke-width=\"4\"/>\r\n</g>\r\n";
            } else {
                // A crosshair at the target center
                float middleY = boxHeight / 2.0F + y;
                float middleX = boxWidth / 2.0F + x;
                svg = group + "<line x1=\"" + x + "\" y1=\"" + middleY + "\" x2=\"" + right + "\" y2=\"" + middleY
                        + "\" stroke-width=\"4\"/>\n" + "<line x1=\"" + middleX + "\" y1=\"" + y + "\" x2=\"" + middleX
                        + "\" y2=\"" + bottom + "\" stroke-width=\"4\"/>\r\n</g>\r\n";
            }
        }
        // One group per code: the corner polygon, a line with the decoded text, and a line with
        // the symbology name and pixels per module.
        if (results != null && results.size() > 0) {
            for (int index = 0; index < results.size(); index++) {
                BarcodeScanner.MWResult result = (BarcodeScanner.MWResult) results.get(index);
                int base = index * 4;
                PointF corner0 = corners[base];
                // The label's x is the smallest corner x and its baseline is 60 below the largest
                // corner y; the decoded text sits 30 above that baseline.
                int minX = (int) corner0.x;
                int firstY = (int) corner0.y;
                PointF corner1 = corners[base + 1];
                int x1 = (int) corner1.x;
                if (x1 < minX) {
                    minX = x1;
                }
                PointF corner2 = corners[base + 2];
                int x2 = (int) corner2.x;
                if (x2 < minX) {
                    minX = x2;
                }
                PointF corner3 = corners[base + 3];
                int x3 = (int) corner3.x;
                if (x3 < minX) {
                    minX = x3;
                }
                int maxY = (int) corner1.y;
                if (maxY <= firstY) {
                    maxY = firstY;
                }
                int y2 = (int) corner2.y;
                if (y2 > maxY) {
                    maxY = y2;
                }
                int y3 = (int) corner3.y;
                if (y3 > maxY) {
                    maxY = y3;
                }
                // The label goes below the code, or above it when it would not fit
                Point label = new Point(minX, maxY + 60);
                // When the lower label would pass the bottom of the image it moves to the code's
                // top edge. Example: image height 800 and a largest y of 760 give 820 + 30 > 800;
                // with a smallest y of 500 the shift is 30, so the two lines land at 440 and 470,
                // above the code.
                if (label.y + 30 > imageHeight) {
                    int minY = firstY;
                    int y1 = (int) corners[base + 1].y;
                    if (y1 < minY) {
                        minY = y1;
                    }
                    int y2Above = (int) corners[base + 2].y;
                    if (y2Above < minY) {
                        minY = y2Above;
                    }
                    int y3Above = (int) corners[base + 3].y;
                    if (y3Above < minY) {
                        minY = y3Above;
                    }
                    // Near the top the shift shrinks or turns negative: a smallest y of 45 gives
                    // shift 0, and 20 gives -30, which puts the label at y 50.
                    int shift = minY > 60 ? 30 : minY <= 30 ? -30 : 0;
                    int lastX = (int) corners[base + 3].x;
                    int firstX = (int) corners[base].x;
                    label = new Point(lastX >= firstX ? firstX : lastX, minY - shift);
                }
                // Longer text gets a smaller font: over 10 characters 22, over 20 20, and over 30
                // the text is cut to 29 characters plus three dots at 18.
                int fontSize = 24;
                String text = result.text.replaceAll("\n", " ").replaceAll("\r", " ");
                if (text.length() > 10) {
                    fontSize = 22;
                }
                if (text.length() > 20) {
                    fontSize = 20;
                }
                if (text.length() > 30) {
                    text = text.substring(0, 29) + "...";
                    fontSize = 18;
                }
                String ppm;
                // Pixels per module appear only when the decoder reported module data; the types
                // named QR, Aztec, Data Matrix, DotCode and MaxiCode average the x and y module
                // sizes, and other types use x alone.
                if (result.modulesCountX > 0.01 && result.moduleSizeX > 0.01) {
                    boolean twoDimensional = result.type == 13 || result.type == 28 || result.type == 14
                            || result.type == 1 || result.type == 19 || result.type == 29;
                    ppm = String.format(Locale.getDefault(), ", %.2f PPM",
                            twoDimensional ? (result.moduleSizeX + result.moduleSizeY) / 2.0F : result.moduleSizeX);
                } else {
                    ppm = "";
                }
                String group;
                // With several codes each group gets the given id minus its index, so the groups
                // carry distinct ids.
                if (results.size() > 1) {
                    group = XMLaddKeyAndValue(svg, "g xml:space=\"preserve\" stroke=\"" + resultColor + "\" id=\"" + (id - index) + "\"", "\r\n");
                } else {
                    group = XMLaddKeyAndValue(svg, "g xml:space=\"preserve\" stroke=\"" + resultColor + "\" id=\"" + id + "\"", "\r\n");
                }
                // The ampersand is escaped first so the entities added by the later replacements
                // are not escaped a second time.
                svg = XMLcloseKey(group
                        + String.format(Locale.getDefault(),
                        "<polygon class=\"result\" fill=\"none\" points=\"%d,%d %d,%d %d,%d %d,%d\" stroke-width=\"4\" />\r\n",
                        (int) corners[base].x, (int) corners[base].y,
                        (int) corners[base + 1].x, (int) corners[base + 1].y,
                        (int) corners[base + 2].x, (int) corners[base + 2].y,
                        (int) corners[base + 3].x, (int) corners[base + 3].y)
                        + "<text x=\"" + label.x + "\" y=\"" + (label.y - 30)
                        + "\" font-family=\"monospace\" font-size=\"" + fontSize + "\">"
                        + text.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;")
                        .replaceAll(">", "&gt;").replaceAll("<", "&lt;") + "</text>\r\n"
                        + "<text x=\"" + label.x + "\" y=\"" + label.y
                        + "\" font-family=\"monospace\" font-size=\"" + fontSize + "\">"
                        + symbologyTypeToStringName(result.type) + ppm + "</text>\r\n", "g");
            }
        }
        return XMLcloseKey(svg, "svg");
    }

    /**
     * Builds and sends the XML result. With one code everything sits in one general block; with
     * several, each code gets a nested result whose id counts down from id - 1, and the outer
     * block carries all codes joined by CR LF in one base64 full_string. A null or empty list
     * gives status BAD READ and an empty full_string, and the statistics are appended before the
     * closing tag.
     */
    private void returnXMLResult(int id, ArrayList results) {
        // image_id is -1 when there are several codes, and the result id otherwise.
        String xml = XMLaddKeyAndValue(XMLaddKeyAndValue("", "?xml version=\"1.0\"?", "\r\n"),
                "result id=\"" + id + "\" image_id=\"" + (results != null && results.size() > 1 ? -1 : id) + "\" version=\"1\"", "\r\n");
        String goodRead = "GOOD READ";
        if (results != null && results.size() > 1) {
            for (int index = 0; index < results.size(); index++) {
                ScanResult scanResult = (ScanResult) results.get(index);
                xml = XMLaddKeyAndValue(xml, "result id=\"" + (id - index - 1) + "\" image_id=\"" + scanResult.getID() + "\"", "\r\n");
                xml = XMLaddKeyAndValue(xml, "general", "\r\n");
                xml = XMLcloseKey(XMLaddKeyAndValue(xml, "status", "GOOD READ"), "status");
                xml = XMLcloseKey(XMLaddKeyAndValue(xml, "readStringEncoding", scanResult.getResult().textEncoding), "readStringEncoding");
                xml = XMLcloseKey(XMLaddKeyAndValue(xml, "full_string encoding=\"base64\"",
                        Base64.encodeToString(scanResult.getResult().bytes, 0)), "full_string");
                xml = XMLcloseKey(XMLaddKeyAndValue(xml, "isGS1", scanResult.getResult().isGS1 ? "1" : "0"), "isGS1");
                xml = XMLcloseKey(XMLaddKeyAndValue(xml, "symbology", symbologyTypeToStringName(scanResult.getResult().type)), "symbology");
                xml = XMLcloseKey(XMLaddKeyAndValue(xml, "decode_time", String.valueOf(scanResult.getDecodeTimeMillis())), "decode_time");
                xml = XMLcloseKey(XMLcloseKey(xml, "general"), "result");
            }
        }
        String general = XMLcloseKey(XMLaddKeyAndValue(XMLaddKeyAndValue(xml, "general", "\r\n"), "status",
                results == null || results.size() <= 0 ? "BAD READ" : goodRead), "status");
        String withFullString;
        if (results != null && results.size() > 0) {
            if (results.size() == 1) {
                general = XMLcloseKey(XMLaddKeyAndValue(general, "readStringEncoding",
                        ((ScanResult) results.get(0)).getResult().textEncoding), "readStringEncoding");
            }
            // The raw bytes of the codes, not their text, are joined and base64-encoded, so binary
            // content survives.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                try {
                    for (int index = 0; index < results.size(); index++) {
                        stream.write(((ScanResult) results.get(index)).getResult().bytes);
                        if (index < results.size() - 1) {
                            stream.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    withFullString = XMLaddKeyAndValue(general, "full_string encoding=\"base64\"",
                            stream.size() > 0 ? Base64.encodeToString(stream.toByteArray(), 0) : "");
                } catch (IOException e) {
                    withFullString = XMLaddKeyAndValue(general, "full_string encoding=\"base64\"", "");
                    e.printStackTrace();
                }
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            withFullString = XMLaddKeyAndValue(general, "full_string encoding=\"base64\"", "");
        }
        String closed = XMLcloseKey(withFullString, "full_string");
        // Encoding, GS1 flag, symbology and decode time appear at the top level only for a single
        // code; with several they sit in the nested results.
        if (results != null && results.size() == 1) {
            ScanResult scanResult = (ScanResult) results.get(0);
            closed = XMLcloseKey(XMLaddKeyAndValue(closed, "isGS1", scanResult.getResult().isGS1 ? "1" : "0"), "isGS1");
            closed = XMLcloseKey(XMLaddKeyAndValue(closed, "symbology", symbologyTypeToStringName(scanResult.getResult().type)), "symbology");
            closed = XMLcloseKey(XMLaddKeyAndValue(closed, "decode_time", String.valueOf(scanResult.getDecodeTimeMillis())), "decode_time");
        }
        // Sent with its bytes as data, so returnResult frames it with a length header.
        String result = XMLcloseKey(addXMLStatisticsToXMLResult(XMLcloseKey(closed, "general")), "result");
        try {
            returnResult(DmccResponseStatusCode.XML_RESULT, result, result.getBytes("US-ASCII"), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the statistics block inside a status element, as an XML_STATISTICS result with
     * the given id.
     */
    private void returnXMLStatistics(int id) {
        String status = XMLcloseKey(addXMLStatisticsToXMLResult(XMLaddKeyAndValue(XMLaddKeyAndValue("",
                "?xml version=\"1.0\"?", "\r\n"), "status version = \"2\"", "\r\n")), "status");
        try {
            returnResult(DmccResponseStatusCode.XML_STATISTICS, status, status.getBytes("US-ASCII"), id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears the connection down: empties the response buffer, calls setLastFrame(true) on the
     * preview view, removes the hardware trigger, turns the light off, clears the timeout and
     * hides the soft trigger. The final -1 position and notify end any readImpl still waiting.
     */
    @Override
    protected final void disconnectImpl() {
        // Clearing first drops responses that were not read yet.
        synchronized (this.readBuffer) {
            this.readBufferPos = 0;
            this.readBuffer.reset();
        }
        synchronized (this.readLock) {
            this.readLock.notify();
        }
        if (this.partialView != null) {
            ((Activity) this.mContext).runOnUiThread(() -> this.partialView.setLastFrame(true));
        }
        // Undoes the key listener and focusability that connectImpl put on the activity content
        // view.
        if (this.param_useHWTrigger && this.hwTriggerListenerAdded) {
            this.hwTriggerListenerView.setOnKeyListener(null);
            this.hwTriggerListener = null;
            this.hwTriggerListenerView.setFocusableInTouchMode(false);
            this.hwTriggerListenerView = null;
            this.hwTriggerListenerAdded = false;
        }
        toggleFlash(false);
        // The next beep makes a new one.
        if (this.toneG != null) {
            this.toneG.release();
            this.toneG = null;
        }
        try {
            this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
        } catch (Exception ignored) {
        }
        try {
            if (this.btnSoftTrigger != null) {
                ((Activity) this.mContext).runOnUiThread(() -> {
                    this.btnSoftTrigger.setSelected(false);
                    this.btnSoftTrigger.setVisibility(View.GONE);
                });
            }
        } catch (Exception ignored) {
        }
        this.isScanning = false;
        this.isPreviewAttached = false;
        // A position of -1 makes pending reads report the closed connection
        synchronized (this.readBuffer) {
            this.readBufferPos = -1;
        }
        synchronized (this.readLock) {
            this.readLock.notify();
        }
    }

    /**
     * Prepares a connection and returns how long it took in milliseconds. It throws without the
     * camera permission or for camera mode 2, then resets the buffer, creates the preview view
     * once, registers the decoder library with the license key, decodes the preview options and
     * installs the soft and hardware triggers. A failed or missing license is only logged and does
     * not stop the connection.
     */
    @Override
    protected final int connectImpl(int timeout) throws CameraPermissionException, UnsupportedCameraModeException {
        String status;
        long currentTimeMillis = System.currentTimeMillis();
        // Runtime permission checks apply from target SDK 23; any result other than granted, 0,
        // throws CameraPermissionException.
        if (this.mContext.getApplicationInfo().targetSdkVersion >= 23 && this.mContext.getPackageManager().checkPermission("android.permission.CAMERA", this.mContext.getPackageName()) != 0) {
            throw new CameraPermissionException("You need to allow access to the Camera");
        }
        if (this.param_cameraMode == 2) {
            throw new UnsupportedCameraModeException("Active Aimer camera mode is not supported for Android platform");
        }
        synchronized (this.readBuffer) {
            this.readBufferPos = 0;
            this.readBuffer.reset();
        }
        // The preview view and the application-wide lifecycle callbacks are set up only once per
        // connector; ScannerTask 12 unregisters them and sets partialView back to null.
        if (this.partialView == null) {
            this.partialView = new PartialView(this.previewContainer, (WindowManager) this.mContext.getSystemService("window"), this.mContext.getResources().getDisplayMetrics(), this);
            ((Activity) this.mContext).getApplication().registerActivityLifecycleCallbacks(this);
        }
        boolean hasKey = false;
        // A key from setRegistrationKey wins; otherwise it is read from the manifest meta-data. A
        // lookup failure is logged and leaves hasKey false.
        if (this.cmbMW_regKey == null) {
            try {
                ApplicationInfo applicationInfo = this.mContext.getPackageManager().getApplicationInfo(this.mContext.getPackageName(), 128);
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null && metaData.containsKey("MX_MOBILE_LICENSE")) {
                    this.cmbMW_regKey = applicationInfo.metaData.getString("MX_MOBILE_LICENSE");
                    hasKey = true;
                }
            } catch (Exception e) {
                Log.e("REG_ERROR", "MX-Mobile - There is no meta-data element named MX_MOBILE_LICENSE for your license key in your AndroidManifest.xml file");
                e.printStackTrace();
            }
        } else {
            hasKey = true;
        }
        if (hasKey) {
            // Stores the SDK version string in the default shared preferences under cmbVer before
            // registering.
            PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext()).edit().putString("cmbVer", DataManSystem.getVersion()).apply();
            int registrationResult;
            if (this.cmbMW_regCustomData == null) {
                registrationResult = BarcodeScanner.MWBregisterSDK(this.cmbMW_regKey, this.mContext.getApplicationContext());
            } else {
                registrationResult = BarcodeScanner.MWBregisterSDKCustom(this.cmbMW_regKey, this.cmbMW_regCustomData, this.mContext.getApplicationContext());
            }
            // The registration code is turned into text only for the log; -100 counts as OK with a
            // custom-data warning.
            switch (registrationResult) {
                case -7:
                    status = "Key Expired";
                    break;
                case -6:
                    status = "Invalid Platform";
                    break;
                case -5:
                    status = "Invalid Key Version";
                    break;
                case -4:
                    status = "Invalid SDK Version";
                    break;
                case -3:
                    status = "Invalid Application";
                    break;
                case -2:
                    status = "Invalid Checksum";
                    break;
                case -1:
                    status = "Invalid Key";
                    break;
                case 0:
                    status = "OK";
                    break;
                default:
                    if (registrationResult == -100) {
                        status = "OK, Warning: Custom data max size exceeded (MAX: 50 characters).";
                        break;
                    } else {
                        status = "Unknown Error";
                        break;
                    }
            }
            Log.i("REG_INFO", "MX-Mobile - SDK registration status: " + status);
        } else {
            Log.e("REG_ERROR", "MX-Mobile - Please add your license key in your AndroidManifest.xml file under MX_MOBILE_LICENSE");
        }
        // A set bit 0 or 1 hides zoom or flash; the other bits enable their feature. Example:
        // options 12 is binary 1100, which padded and reversed reads 0011000000000, so zoom and
        // flash stay shown, both triggers are on, and preview-always, high resolution, close
        // button and kept paused preview are off. The nine-zero padding guarantees index 9 exists
        // even for small values.
        int previewOptions = this.param_previewOptions;
        if (previewOptions != 0) {
            // Option bits, least significant first
            String reverse = new StringBuilder("000000000" + Integer.toBinaryString(previewOptions)).reverse().toString();
            this.param_showZoom = reverse.charAt(0) == '0';
            this.param_showFlash = reverse.charAt(1) == '0';
            this.param_useHWTrigger = reverse.charAt(2) == '1';
            this.param_useSWTrigger = reverse.charAt(3) == '1';
            this.param_showPreviewAlways = reverse.charAt(4) == '1';
            this.param_useHighRes = reverse.charAt(6) == '1';
            reverse.charAt(7);
            this.param_showClose = reverse.charAt(8) == '1';
            this.param_keepPausedPreview = reverse.charAt(9) == '1';
        } else {
            // With no options both triggers are off, so decoding starts as soon as an unpaused
            // scan starts.
            this.param_showPreviewAlways = false;
            this.param_showZoom = true;
            this.param_showFlash = true;
            this.param_useHWTrigger = false;
            this.param_useSWTrigger = false;
            this.param_startWithFlash = false;
            this.param_useHighRes = false;
            this.param_showClose = false;
            this.param_keepPausedPreview = false;
        }
        // Mode 1 never offers the light.
        if (this.param_cameraMode == 1) {
            this.param_showFlash = false;
        }
        // The soft trigger layout is inflated once and kept. A kept paused preview needs it even
        // without a soft trigger, but the button is only visible when the soft trigger is on.
        if (this.param_useSWTrigger || this.param_keepPausedPreview) {
            if (this.softTrigger == null) {
                RelativeLayout relativeLayout = (RelativeLayout) ((Activity) this.mContext).getLayoutInflater().inflate(R.layout.btn_soft_trigger, null);
                this.softTrigger = relativeLayout;
                ImageButton imageButton = (ImageButton) relativeLayout.findViewById(R.id.btnTrigger);
                this.btnSoftTrigger = imageButton;
                // A tap resumes decoding only while a preview is attached; it never starts a new
                // preview.
                imageButton.setOnClickListener(view -> ((Activity) this.mContext).runOnUiThread(() -> {
                    if (this.isPreviewAttached) {
                        toggleDecoder(true);
                    }
                }));
            }
            this.btnSoftTrigger.setVisibility(this.param_useSWTrigger ? View.VISIBLE : View.GONE);
            PartialView partialView = this.partialView;
            if (partialView != null) {
                partialView.setSoftTrigger(this.softTrigger);
            }
        }
        // The hardware trigger is installed on the UI thread and only once, guarded by
        // hwTriggerListenerAdded.
        if (this.param_useHWTrigger && !this.hwTriggerListenerAdded) {
            ((Activity) this.mContext).runOnUiThread(() -> {
                // The listener sits on the activity's content view, which is made focusable in
                // touch mode and takes the focus to receive key events. disconnectImpl undoes
                // the listener and the focusability.
                this.hwTriggerListenerView = (ViewGroup) ((Activity) this.mContext).findViewById(android.R.id.content);
                // Media and volume keys act as a hardware trigger
                this.hwTriggerListener = (view, keyCode, keyEvent) -> {
                    // Only key-downs count, so key releases are not consumed and do not
                    // trigger. Returning true consumes the matching key-down events for as long as
                    // the listener stays installed.
                    boolean isTrigger = keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
                    if (isTrigger) {
                        ((Activity) this.mContext).runOnUiThread(() -> {
                            if (this.isPreviewAttached) {
                                toggleDecoder(true);
                            }
                        });
                    }
                    return isTrigger;
                };
                this.hwTriggerListenerView.setOnKeyListener(this.hwTriggerListener);
                this.hwTriggerListenerView.setFocusableInTouchMode(true);
                this.hwTriggerListenerView.requestFocus();
                this.hwTriggerListenerAdded = true;
            });
        }
        // Drops anything written to the buffer while connecting.
        synchronized (this.readBuffer) {
            this.readBuffer.reset();
        }
        return (int) (System.currentTimeMillis() - currentTimeMillis);
    }

    /**
     * Copies up to length waiting response bytes into buffer and returns how many, blocking until
     * some arrive. It polls: each empty pass waits on readLock for timeout ms, at least 10, then
     * looks again, so a writer's notify only shortens the wait. It returns 0 for a zero length,
     * and -1 once disconnectImpl has set the position to -1 or on any exception.
     */
    @Override
    protected final int readImpl(byte[] buffer, int offset, int length, int timeout) {
        if (length == 0) {
            return 0;
        }
        if (timeout <= 0) {
            timeout = 10;
        }
        try {
            while (true) {
                synchronized (this.readBuffer) {
                    if (this.readBufferPos == -1) {
                        return -1;
                    }
                    byte[] byteArray = this.readBuffer.toByteArray();
                    int position = this.readBufferPos;
                    // Example: with 10 bytes waiting, position 0 and length 4, calls copy 4, then
                    // 4, then the last 2; after those 2 the position reaches 10, so the buffer is
                    // reset and the position goes back to 0.
                    int count = position + length > byteArray.length ? byteArray.length - position : length;
                    System.arraycopy(byteArray, position, buffer, offset, count);
                    this.readBufferPos += count;
                    // Resetting once everything is read keeps the buffer from growing across
                    // responses.
                    if (this.readBufferPos >= byteArray.length) {
                        this.readBuffer.reset();
                        this.readBufferPos = 0;
                    }
                    if (count > 0) {
                        log("MXConnectServiceConnector.readImpl", "ReadLen " + count);
                        return count;
                    }
                }
                synchronized (this.readLock) {
                    this.readLock.wait(timeout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Accepts data from the caller. Text starting with || is split into lines and each one runs as
     * a command; anything else is taken as the raw image announced by an earlier IMAGE.LOAD.
     * Splitting drops the CR LF, so it is added back before handleCommand, whose pattern requires
     * it.
     */
    @Override
    protected final void writeImpl(byte[] data, int offset, int length) {
        String text;
        try {
            text = new String(data, offset, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = "";
        }
        if (text.startsWith("||")) {
            if (!text.contains("\r\n")) {
                handleCommand(text + "\r\n");
            } else {
                String[] lines = text.split("\r\n");
                for (int index = 0; index < lines.length; index++) {
                    handleCommand(lines[index] + "\r\n");
                }
            }
        } else {
            // Raw data following an IMAGE.LOAD command
            byte[] response = completeCommand(this.expectedDataCommandID, this.expectedDataCommandResponse, "");
            // A status other than no error, set when IMAGE.LOAD had a bad argument, is answered as
            // it stands. Raw data with no load pending has an expected length of -1 and is
            // answered with an invalid-parameter status and no id.
            if (this.expectedDataCommandResponse == DmccResponseStatusCode.NO_ERROR) {
                int expectedLength = this.expectedDataValue;
                // The whole data array must match the announced byte count; then the image goes to
                // the preview view for decoding and the load is answered with no error.
                if (expectedLength != -1 && expectedLength == data.length) {
                    response = completeCommand(this.expectedDataCommandID, DmccResponseStatusCode.NO_ERROR, "");
                    PartialView partialView = this.partialView;
                    if (partialView != null) {
                        partialView.scanImage(data.length, data);
                    }
                } else {
                    response = completeCommand(this.expectedDataCommandID, DmccResponseStatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                }
            }
            // The pending load is cleared either way, so each IMAGE.LOAD accepts one data write.
            this.expectedDataValue = -1;
            this.expectedDataCommandID = -1;
            this.expectedDataCommandResponse = DmccResponseStatusCode.NO_ERROR;
            sendResponseToDMCC(response);
        }
    }

    /**
     * A numeric command argument, or -1 when it is not a number, which every caller rejects as out
     * of range.
     */
    private static int parseIntArgument(String argument) {
        try {
            return Integer.parseInt(argument);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Parses one command line and queues its response. SET and GET go to commandBridge first, and
     * only its reply 501 hands the command to the local handlers below. BEEP, TRIGGER, IMAGE.LOAD,
     * LIVEIMG.SEND and the two reset commands are handled here; IMAGE.LOAD and LIVEIMG.SEND return
     * early because their response is written later.
     */
    private void handleCommand(String commandLine) {
        DmccResponseStatusCode invalidCommand = DmccResponseStatusCode.INVALID_COMMAND;
        DmccResponseStatusCode noError = DmccResponseStatusCode.NO_ERROR;
        DmccResponseStatusCode invalidParam = DmccResponseStatusCode.INVALID_PARAM_OR_MISSING_FEATURE;
        // A one-byte placeholder marks a command that has no response yet
        byte[] response = new byte[1];
        if (commandLine.startsWith("||")) {
            // Example: ||:5>GET CAMERA.ZOOM with CR LF gives command id 5, verb GET, name
            // CAMERA.ZOOM and no arguments; the pattern ignores case, and verb and name are
            // upper-cased. A line that does not match is answered with an invalid-command status
            // and no id.
            Matcher matcher = Pattern.compile("(?i)\\|\\|\\d*(?::(\\d+)?)?(?:;(\\d+))?>(?:((?:GET)|(?:SET))\\s+)?(\\S+)\\s*(.*)\\r\\n").matcher(commandLine);
            if (matcher.matches()) {
                int commandId = -1;
                try {
                    // With no id, group 1 is null and parsing fails, so commandId stays -1 and
                    // responses omit the :id part.
                    commandId = Integer.parseInt(matcher.group(1));
                } catch (Exception ignored) {
                }
                if (matcher.group(2) != null) {
                    matcher.group(2).toUpperCase();
                }
                String verb = matcher.group(3) != null ? matcher.group(3).toUpperCase() : null;
                String name = matcher.group(4) != null ? matcher.group(4).toUpperCase() : null;
                String arguments = matcher.group(5);
                // Arguments are split on spaces and tabs, except that an argument string wrapped
                // in double quotes is kept whole with its quotes. No arguments gives null, which
                // the GET handlers require.
                String[] args = (arguments == null || "".equals(arguments.trim())) ? null : (arguments.trim().startsWith("\"") && arguments.trim().endsWith("\"")) ? new String[]{arguments.trim()} : arguments.trim().split("[ \\t]+");
                if ("SET".equals(verb)) {
                    String bridgeResponse = this.commandBridge.run(verb, name != null ? name : "", args);
                    if ("501".equals(bridgeResponse)) {
                        // Zoom level 0 to 2 is stored and applied on the UI thread when a preview
                        // view exists; out-of-range or non-numeric values are rejected.
                        if ("CAMERA.ZOOM".equals(name)) {
                            if (args != null && args.length == 1) {
                                int level = parseIntArgument(args[0]);
                                if (level < 0 || level > 2) {
                                    response = completeCommand(commandId, invalidParam, "");
                                } else {
                                    this.zoomLevel = level;
                                    if (this.partialView != null) {
                                        ((Activity) this.mContext).runOnUiThread(() -> this.partialView.setZoomLevel(this.zoomLevel));
                                    }
                                    response = completeCommand(commandId, noError, "");
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("CAMERA.ZOOM-PERCENT".equals(name)) {
                            if (args != null && args.length == 2) {
                                int firstLevel = parseIntArgument(args[0]);
                                int secondLevel = parseIntArgument(args[1]);
                                // Each percentage must be 100 to 1000. Example: 150 400 with a
                                // camera maximum of 300 is accepted, and updateZoomLevels stores
                                // 150 and 300.
                                if (firstLevel < 100 || firstLevel > 1000 || secondLevel < 100 || secondLevel > 1000) {
                                    response = completeCommand(commandId, invalidParam, "");
                                } else {
                                    this.param_ZoomLevel1 = firstLevel;
                                    this.param_ZoomLevel2 = secondLevel;
                                    updateZoomLevels();
                                    if (this.partialView != null) {
                                        ((Activity) this.mContext).runOnUiThread(() -> this.partialView.setZoomPercentage(this.firstZoom, this.secondZoom));
                                    }
                                    response = completeCommand(commandId, noError, "");
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("LIVEIMG.MODE".equals(name)) {
                            if (args != null && args.length == 1) {
                                // Mode 0 shows the target if so configured and reapplies the
                                // target rectangle; any other value hides it.
                                if ("0".equals(args[0])) {
                                    ((Activity) this.mContext).runOnUiThread(() -> {
                                        this.partialView.setTargetDecodingVisible(this.param_displayTargetEnabled);
                                        if (this.param_targetDecodingEnabled) {
                                            this.partialView.setAutoRect();
                                        }
                                    });
                                } else {
                                    ((Activity) this.mContext).runOnUiThread(() -> this.partialView.setTargetDecodingVisible(false));
                                }
                                response = completeCommand(commandId, noError, "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DEVICE.TYPE".equals(name)) {
                            // The device type is read-only, so setting it is an invalid command.
                            response = completeCommand(commandId, invalidCommand, "");
                        } else if ("DECODER.THREADS-USED".equals(name)) {
                            if (args != null && args.length == 1) {
                                int threads = parseIntArgument(args[0]);
                                // The thread count must be from 1 to the processor count.
                                if (threads < 1 || threads > this.MAX_THREADS) {
                                    response = completeCommand(commandId, invalidParam, "");
                                } else {
                                    this.param_maxThreads = threads;
                                    response = completeCommand(commandId, noError, "");
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("VIBRATION.GOOD".equals(name)) {
                            if (args != null && args.length == 1 && ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {
                                this.vibrateOnDecode = "ON".equalsIgnoreCase(args[0]);
                                response = completeCommand(commandId, noError, "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.ROI-PERCENT".equals(name)) {
                            if (args != null && args.length == 4) {
                                int[] roi = new int[4];
                                boolean parsed = false;
                                try {
                                    roi[0] = Integer.parseInt(args[0]);
                                    roi[1] = Integer.parseInt(args[1]);
                                    roi[2] = Integer.parseInt(args[2]);
                                    roi[3] = Integer.parseInt(args[3]);
                                    parsed = true;
                                } catch (NumberFormatException ignored) {
                                }
                                if (parsed && this.partialView != null) {
                                    // The field of view is refreshed from the preview view before
                                    // checking, and the bounds depend on usePercentageROI.
                                    this.cameraFOV = this.partialView.getCameraFOV();
                                    int minLeft = this.usePercentageROI ? 0 : this.cameraFOV[0];
                                    int maxLeft = this.usePercentageROI ? 95 : roi[1];
                                    int minTop = this.usePercentageROI ? 0 : this.cameraFOV[2];
                                    int maxTop = this.usePercentageROI ? 95 : roi[3];
                                    int minWidth = this.usePercentageROI ? 5 : roi[0] + 64;
                                    int minHeight = this.usePercentageROI ? 5 : roi[2] + 64;
                                    int maxWidth = this.usePercentageROI ? 100 - roi[0] : this.cameraFOV[1];
                                    int maxHeight = this.usePercentageROI ? 100 - roi[2] : this.cameraFOV[3];
                                    // In percent mode the values are left, width, top and height:
                                    // left and top 0 to 94, width and height at least 5 and at
                                    // most 100 minus left or top, so 10 50 20 60 passes. In pixel
                                    // mode the second value must be at least 64 past the first and
                                    // at most fov[1], and likewise the fourth against the third
                                    // and fov[3].
                                    if (roi[0] >= minLeft && roi[0] < maxLeft && roi[1] >= minWidth && roi[1] <= maxWidth && roi[2] >= minTop && roi[2] < maxTop && roi[3] >= minHeight && roi[3] <= maxHeight) {
                                        completeCommand(commandId, invalidParam, "");
                                        this.partialView.setDecoderROI(roi, this.usePercentageROI, true);
                                        response = completeCommand(commandId, noError, "");
                                    } else {
                                        response = completeCommand(commandId, invalidParam, "");
                                    }
                                } else {
                                    response = completeCommand(commandId, invalidParam, "");
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.TARGET-DECODING".equals(name)) {
                            if (args != null && args.length == 1 && ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {
                                if ("ON".equalsIgnoreCase(args[0])) {
                                    // Turning target decoding on reapplies the target rectangle
                                    // through the preview view; turning it off sets the decoder's
                                    // target rectangle to all zeros.
                                    this.param_targetDecodingEnabled = true;
                                    if (this.partialView != null) {
                                        this.partialView.setAutoRect();
                                    }
                                } else {
                                    this.param_targetDecodingEnabled = false;
                                    BarcodeScanner.MWBsetTargetRect(0.0f, 0.0f, 0.0f, 0.0f);
                                }
                                response = completeCommand(commandId, noError, "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.CENTERING-WINDOW".equals(name)) {
                            if (args != null && args.length == 4) {
                                int[] window = new int[4];
                                boolean parsed = false;
                                try {
                                    window[0] = Integer.parseInt(args[0]);
                                    window[1] = Integer.parseInt(args[1]);
                                    window[2] = Integer.parseInt(args[2]);
                                    window[3] = Integer.parseInt(args[3]);
                                    parsed = true;
                                } catch (NumberFormatException ignored) {
                                }
                                // Left and top may be 0 to 100, width and height 1 to 100; the
                                // rectangle is reapplied only while target decoding is on.
                                if (parsed && window[0] >= 0 && window[0] <= 100 && window[1] >= 0 && window[1] <= 100 && window[2] >= 1 && window[2] <= 100 && window[3] >= 1 && window[3] <= 100) {
                                    this.param_targetDecodingLeftPosition = window[0];
                                    this.param_targetDecodingTopPosition = window[1];
                                    this.param_targetDecodingWidth = window[2];
                                    this.param_targetDecodingHeight = window[3];
                                    if (this.param_targetDecodingEnabled && this.partialView != null) {
                                        this.partialView.setAutoRect();
                                    }
                                    response = completeCommand(commandId, noError, "");
                                } else {
                                    response = completeCommand(commandId, invalidParam, "");
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.DISPLAY-TARGET".equals(name)) {
                            if (args != null && args.length == 1 && ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {
                                this.param_displayTargetEnabled = "ON".equalsIgnoreCase(args[0]);
                                response = completeCommand(commandId, noError, "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.USE-CENTERING".equals(name)) {
                            if (args != null && args.length == 1 && ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {
                                if ("ON".equalsIgnoreCase(args[0])) {
                                    this.param_targetDecodingUseCentering = true;
                                } else {
                                    this.param_targetDecodingUseCentering = false;
                                }
                                if (this.param_targetDecodingEnabled && this.partialView != null) {
                                    this.partialView.setAutoRect();
                                }
                                response = completeCommand(commandId, noError, "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("LIGHT.INTERNAL-ENABLE".equals(name)) {
                            if (args != null && args.length == 1 && ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {
                                boolean lightOn = "ON".equalsIgnoreCase(args[0]);
                                int cameraMode = this.param_cameraMode;
                                // Only modes 0 and 3 act: with a preview attached the light
                                // changes now, otherwise the choice is kept for the next start.
                                // Other modes still answer with no error.
                                if (cameraMode == 0 || cameraMode == 3) {
                                    if (this.isPreviewAttached) {
                                        toggleFlash(lightOn);
                                    } else {
                                        this.param_startWithFlash = lightOn;
                                    }
                                }
                                response = completeCommand(commandId, noError, "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else {
                            response = completeCommand(commandId, invalidCommand, "");
                        }
                    } else {
                        // Bridge replies 101, 102 and 104 become invalid command, invalid
                        // parameter and parameter rejected; any other reply is sent as the
                        // response text with no error.
                        switch (bridgeResponse) {
                            case "101":
                                response = completeCommand(commandId, invalidCommand, "");
                                break;
                            case "102":
                                response = completeCommand(commandId, invalidParam, "");
                                break;
                            case "104":
                                response = completeCommand(commandId, DmccResponseStatusCode.PARAMETER_REJECTED, "");
                                break;
                            default:
                                response = completeCommand(commandId, noError, bridgeResponse);
                                break;
                        }
                    }
                } else if ("GET".equals(verb)) {
                    String bridgeResponse = this.commandBridge.run(verb, name != null ? name : "", args);
                    if ("501".equals(bridgeResponse)) {
                        if ("DEVICE.TYPE".equals(name)) {
                            // Reports a fixed device type name when asked with no arguments.
                            response = args == null ? completeCommand(commandId, noError, "MX-Mobile") : completeCommand(commandId, invalidParam, "");
                        } else if ("CAMERA.ZOOM".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, String.valueOf(this.zoomLevel));
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("CAMERA.ZOOM-PERCENT".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.firstZoom + " " + this.secondZoom);
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("BATTERY.CHARGE".equals(name)) {
                            if (args == null) {
                                Intent batteryStatus = this.mContext.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                                // Reads the sticky battery broadcast by registering a null
                                // receiver, and scales level to a percentage: level 3 of scale 4
                                // gives 75.
                                response = completeCommand(commandId, noError, String.valueOf(batteryStatus.getIntExtra("level", -1) * 100 / batteryStatus.getIntExtra("scale", -1)));
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.MAX-THREADS".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.MAX_THREADS + "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.THREADS-USED".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.param_maxThreads + "");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("VIBRATION.GOOD".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.vibrateOnDecode ? "ON" : "OFF");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.ROI-PERCENT".equals(name)) {
                            if (args == null && this.partialView != null) {
                                int[] decoderROI = this.partialView.getDecoderROI(this.usePercentageROI);
                                // Arrays.toString gives [10, 50, 20, 60]; removing commas and
                                // brackets leaves 10 50 20 60.
                                response = completeCommand(commandId, noError, "" + Arrays.toString(decoderROI).replaceAll("[,\\]\\[]", ""));
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.TARGET-DECODING".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.param_targetDecodingEnabled ? "ON" : "OFF");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.CENTERING-WINDOW".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, Math.round(this.param_targetDecodingLeftPosition) + " " + Math.round(this.param_targetDecodingTopPosition) + " " + Math.round(this.param_targetDecodingWidth) + " " + Math.round(this.param_targetDecodingHeight));
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.DISPLAY-TARGET".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.param_displayTargetEnabled ? "ON" : "OFF");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("DECODER.USE-CENTERING".equals(name)) {
                            if (args == null) {
                                response = completeCommand(commandId, noError, this.param_targetDecodingUseCentering ? "ON" : "OFF");
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else if ("LIGHT.INTERNAL-ENABLE".equals(name)) {
                            if (args == null) {
                                int cameraMode = this.param_cameraMode;
                                // Modes other than 0 and 3 always report ON. For those two the
                                // live state is reported while a preview is attached, otherwise
                                // the setting for the next start.
                                if (cameraMode != 0 && cameraMode != 3) {
                                    response = completeCommand(commandId, noError, "ON");
                                } else {
                                    String lightState = this.param_lightInternalEnable ? "ON" : "OFF";
                                    String startState = this.param_startWithFlash ? "ON" : "OFF";
                                    response = completeCommand(commandId, noError, this.isPreviewAttached ? lightState : startState);
                                }
                            } else {
                                response = completeCommand(commandId, DmccResponseStatusCode.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }
                        } else {
                            response = completeCommand(commandId, invalidCommand, "");
                        }
                    } else if (bridgeResponse.equals("101")) {
                        response = completeCommand(commandId, invalidCommand, "");
                    } else if (bridgeResponse.equals("102")) {
                        response = completeCommand(commandId, invalidParam, "");
                    } else {
                        response = completeCommand(commandId, noError, bridgeResponse);
                    }
                } else if ("BEEP".equals(name)) {
                    if (args != null && args.length == 2) {
                        int beeps = parseIntArgument(args[0]);
                        int pitch = parseIntArgument(args[1]);
                        if (beeps < 0 || beeps > 3 || pitch < 0 || pitch > 2) {
                            response = completeCommand(commandId, invalidParam, "");
                        } else {
                            response = completeCommand(commandId, noError, "");
                            if (this.toneG == null) {
                                this.toneG = new ToneGenerator(5, 100);
                            }
                            for (int beep = 0; beep < beeps; beep++) {
                                if (pitch != 0) {
                                    if (pitch == 1) {
                                        this.toneG.startTone(15, 90);
                                    } else if (pitch == 2) {
                                        this.toneG.startTone(57, 90);
                                    }
                                } else {
                                    this.toneG.startTone(94, 90);
                                }
                            }
                        }
                    } else {
                        response = completeCommand(commandId, invalidParam, "");
                    }
                } else if (!"CONFIG.DEFAULT".equals(name) && !"DEVICE.DEFAULT".equals(name)) {
                    // Split "GROUP.COMMAND" into its two parts
                    String group = "";
                    // Example: IMAGE.LOAD becomes group IMAGE and name LOAD; a name without a dot
                    // keeps the group empty and is accepted only as TRIGGER. A name with more than
                    // one dot uses only its first two parts.
                    if (name != null && name.contains(".")) {
                        String[] parts = name.split("\\.");
                        group = parts.length > 0 ? parts[0] : "";
                        name = parts.length > 1 ? parts[1] : "";
                    }
                    if (group.equals("")) {
                        if ("TRIGGER".equals(name)) {
                            if (args != null && args.length == 1 && ("ON".equalsIgnoreCase(args[0]) || "OFF".equalsIgnoreCase(args[0]))) {
                                if ("ON".equalsIgnoreCase(args[0])) {
                                    // The response is queued before the scan starts on the UI
                                    // thread, so the acknowledgement comes ahead of any result.
                                    response = completeCommand(commandId, noError, "");
                                    ((Activity) this.mContext).runOnUiThread(() -> startScanner(false));
                                } else {
                                    response = completeCommand(commandId, noError, "");
                                    ((Activity) this.mContext).runOnUiThread(this::cancelScanner);
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else {
                            response = completeCommand(commandId, invalidCommand, "");
                        }
                    } else if (group.equals("IMAGE")) {
                        if ("LOAD".equals(name)) {
                            // The response is sent once the image data arrives
                            this.expectedDataCommandID = commandId;
                            if (args != null && args.length == 1) {
                                try {
                                    this.expectedDataValue = Integer.parseInt(args[0]);
                                    this.expectedDataCommandResponse = noError;
                                } catch (Exception e) {
                                    this.expectedDataCommandResponse = invalidParam;
                                }
                            } else {
                                this.expectedDataCommandResponse = invalidParam;
                            }
                            return;
                        }
                        response = completeCommand(commandId, invalidCommand, "");
                    } else if (group.equals("LIVEIMG")) {
                        if ("SEND".equals(name)) {
                            if (args != null && args.length == 3) {
                                final int size = parseIntArgument(args[0]);
                                final int format = parseIntArgument(args[1]);
                                final int quality = parseIntArgument(args[2]);
                                // Size is the number of halvings, 0 to 3; format is 0 for bitmap
                                // or 1 for JPEG; quality is 0 to 100. The image is sent from the
                                // UI thread through sendImage, which writes the framed response
                                // itself.
                                if (size < 0 || size > 3 || format < 0 || format > 1 || quality < 0 || quality > 100) {
                                    response = completeCommand(commandId, invalidParam, "");
                                } else {
                                    final int sendCommandId = commandId;
                                    ((Activity) this.mContext).runOnUiThread(() -> sendImage(sendCommandId, grabLastFrame(false), format, quality, size));
                                    return;
                                }
                            } else {
                                response = completeCommand(commandId, invalidParam, "");
                            }
                        } else {
                            response = completeCommand(commandId, invalidCommand, "");
                        }
                    } else {
                        response = completeCommand(commandId, invalidCommand, "");
                    }
                } else if (args == null) {
                    // CONFIG.DEFAULT and DEVICE.DEFAULT take no arguments and reset through
                    // commandBridge, with false and true respectively.
                    if ("CONFIG.DEFAULT".equals(name)) {
                        this.commandBridge.resetSDK(false);
                    } else {
                        this.commandBridge.resetSDK(true);
                    }
                    response = completeCommand(commandId, noError, "");
                } else {
                    response = completeCommand(commandId, invalidParam, "");
                }
                // The one-byte placeholder left by a branch that set no response becomes an
                // invalid-command answer.
                if (response.length == 1) {
                    response = completeCommand(commandId, invalidCommand, "");
                }
            } else {
                response = completeCommand(-1, invalidCommand, "");
            }
        }
        sendResponseToDMCC(response);
    }

    /**
     * Appends a response to readBuffer after waking a waiting reader; readImpl's next poll picks
     * it up.
     */
    private void sendResponseToDMCC(byte[] response) {
        try {
            new String(response, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        synchronized (this.readLock) {
            this.readLock.notify();
        }
        synchronized (this.readBuffer) {
            try {
                this.readBuffer.write(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches between an embedded preview and full screen, where a null container means full
     * screen. The preview view's views are reset, and it gets the new container when there is one.
     */
    final void setCameraContainer(ViewGroup container) {
        this.previewContainer = container;
        this.scanInFullScreen = container == null;
        PartialView partialView = this.partialView;
        if (partialView != null) {
            partialView.resetScannerViews();
        }
        PartialView currentPartialView = this.partialView;
        if (currentPartialView != null && this.previewContainer != null) {
            currentPartialView.setPreviewContainer(container);
        }
    }

    /**
     * Changes the light on the UI thread only in camera mode 0 with the flash shown, recording the
     * state for GET LIGHT.INTERNAL-ENABLE. In every other case the call does nothing and
     * param_lightInternalEnable keeps its old value.
     */
    final void toggleFlash(boolean isFlashOn) {
        ((Activity) this.mContext).runOnUiThread(() -> {
            if (this.param_cameraMode == 0 && this.param_showFlash) {
                new FlashTask(this, isFlashOn).run();
                this.param_lightInternalEnable = isFlashOn;
            }
        });
    }

    /**
     * Copies the requested percentages and caps each at the camera's maximum zoom, asking the
     * camera manager once and caching the answer. If the manager reports -1, no cap applies and it
     * is asked again next time.
     */
    final void updateZoomLevels() {
        this.firstZoom = this.param_ZoomLevel1;
        this.secondZoom = this.param_ZoomLevel2;
        if (this.maxZoom == -1) {
            this.maxZoom = this.solvilioCameraManager.getMaxZoom();
        }
        int maxZoom = this.maxZoom;
        if (maxZoom != -1) {
            if (maxZoom < this.secondZoom) {
                this.secondZoom = maxZoom;
            }
            if (maxZoom < this.firstZoom) {
                this.firstZoom = maxZoom;
            }
        }
    }

    /**
     * Handles codes decoded from a live camera frame. It trims them to what the scan still needs,
     * drops codes over the group limits or read again too soon, gives feedback and records the
     * rest. When the scan reaches its full count it sends every enabled output for all codes so
     * far and resets; otherwise it sets state 2 and waits for more frames. The results list is
     * changed in place.
     */
    final void foundBarcode(int decodeTime, ArrayList results) {
        if (this.scanResults == null) {
            this.scanResults = new ArrayList();
        }
        if (this.graphicalResults == null) {
            this.graphicalResults = new ArrayList();
        }
        // Example: 3 codes wanted, 2 found already and 2 in this frame, so the last one in the
        // frame is dropped and the total is exactly 3.
        while (this.bardodesFoundTMP + results.size() > this.param_numberOfCodes) {
            results.remove(results.size() - 1);
        }
        if (this.param_numberOfCodes > 1) {
            // Drop codes over the per-group limits and recent re-reads
            for (int index = results.size() - 1; index >= 0; index--) {
                // The walk runs from the end so removing an entry does not shift entries not yet
                // checked.
                String text = ((BarcodeScanner.MWResult) results.get(index)).text;
                int group = foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(index)).type);
                if (group == 2) {
                    if (this.DM_TMP_Counter >= this.param_max_DM) {
                        results.remove(index);
                    } else {
                        boolean alreadyRead = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = this.scanResults.size() - 1; previous >= 0; previous--) {
                                ScanResult scanResult = (ScanResult) this.scanResults.get(previous);
                                if (scanResult.getSymbologyGroup() == 2 && scanResult.getResult().text.equals(text)) {
                                    // Only the most recent earlier code with the same group and
                                    // text counts. Example: 5 results so far, a match at index 3
                                    // and allowReRead 2 give 5 - 3 = 2, so the code is dropped; a
                                    // match at index 1 gives 4 and it is kept.
                                    alreadyRead = this.scanResults.size() - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                        if (alreadyRead) {
                            results.remove(index);
                        } else {
                            this.DM_TMP_Counter++;
                        }
                    }
                } else if (group == 4) {
                    if (this.DotCode_TMP_Counter >= this.param_max_DotCode) {
                        results.remove(index);
                    } else {
                        boolean alreadyRead = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = this.scanResults.size() - 1; previous >= 0; previous--) {
                                ScanResult scanResult = (ScanResult) this.scanResults.get(previous);
                                if (scanResult.getSymbologyGroup() == 4 && scanResult.getResult().text.equals(text)) {
                                    alreadyRead = this.scanResults.size() - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                        if (alreadyRead) {
                            results.remove(index);
                        } else {
                            this.DotCode_TMP_Counter++;
                        }
                    }
                } else if (group == 3) {
                    if (this.QR_Maxi_Aztec_TMP_Counter >= this.param_max_QR_Maxi_Aztec) {
                        results.remove(index);
                    } else {
                        boolean alreadyRead = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = this.scanResults.size() - 1; previous >= 0; previous--) {
                                ScanResult scanResult = (ScanResult) this.scanResults.get(previous);
                                if (scanResult.getSymbologyGroup() == 3 && scanResult.getResult().text.equals(text)) {
                                    alreadyRead = this.scanResults.size() - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                        if (alreadyRead) {
                            results.remove(index);
                        } else {
                            this.QR_Maxi_Aztec_TMP_Counter++;
                        }
                    }
                } else if (this.OneD_Stacked_Postal_Counter >= this.param_max_1D_Stacked_Postal) {
                    results.remove(index);
                } else {
                    boolean alreadyRead = false;
                    if (this.param_allowReRead > 0) {
                        for (int previous = this.scanResults.size() - 1; previous >= 0; previous--) {
                            ScanResult scanResult = (ScanResult) this.scanResults.get(previous);
                            if (scanResult.getSymbologyGroup() == 1 && scanResult.getResult().text.equals(text)) {
                                alreadyRead = this.scanResults.size() - previous <= this.param_allowReRead;
                                break;
                            }
                        }
                    }
                    if (alreadyRead) {
                        results.remove(index);
                    } else {
                        this.OneD_Stacked_Postal_Counter++;
                    }
                }
            }
        }
        // A frame left with no codes gives no feedback and changes no counters.
        if (results.size() == 0) {
            this.state = 2;
            return;
        }
        // Several codes are ordered with ResultOrderComparator for the last frame's orientation
        // before ids and outputs are assigned.
        if (results.size() > 1) {
            PartialView partialView = this.partialView;
            if (partialView != null) {
                Collections.sort(results, new ResultOrderComparator(partialView.theLastFrameOrientation));
            }
        }
        PointF[] locations = new PointF[results.size() * 4];
        for (int index = 0; index < results.size(); index++) {
            int base = index * 4;
            locations[base] = ((BarcodeScanner.MWResult) results.get(index)).locationPoints.p1;
            locations[base + 1] = ((BarcodeScanner.MWResult) results.get(index)).locationPoints.p2;
            locations[base + 2] = ((BarcodeScanner.MWResult) results.get(index)).locationPoints.p3;
            locations[base + 3] = ((BarcodeScanner.MWResult) results.get(index)).locationPoints.p4;
        }
        // The corner points go to the overlay only when the camera has a resolution and a preview
        // view exists, and the size of the first result is used for all of them.
        if (results.size() > 0 && this.solvilioCameraManager.getCurrentResolution() != null && this.partialView != null) {
            this.mwOverlay.showLocations(locations, ((BarcodeScanner.MWResult) results.get(0)).imageWidth, ((BarcodeScanner.MWResult) results.get(0)).imageHeight);
        }
        // Beep failures are swallowed so feedback never stops result handling.
        try {
            if (this.toneG == null) {
                this.toneG = new ToneGenerator(5, 100);
            }
            for (int beep = 0; beep < this.numberOfBeeps; beep++) {
                int pitch = this.beepPitch;
                if (pitch == 0) {
                    this.toneG.startTone(94, 90);
                } else if (pitch == 1) {
                    this.toneG.startTone(15, 90);
                } else if (pitch == 2) {
                    this.toneG.startTone(57, 90);
                }
            }
        } catch (Exception ignored) {
        }
        // No vibration in continuous mode, trigger type 5.
        if (this.vibrateOnDecode && this.param_triggerType != 5) {
            Vibrator vibrator = (Vibrator) this.mContext.getSystemService("vibrator");
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
        // Completion is checked before the results are recorded, so the preview is paused or
        // closed 10 ms later on a new Handler while the outputs below are still being sent.
        this.bardodesFoundTMP += results.size();
        if (this.bardodesFoundTMP == this.param_numberOfCodes) {
            if (this.param_keepPausedPreview) {
                new Handler().postDelayed(() -> {
                    this.isScanning = false;
                    if (this.partialView != null) {
                        this.partialView.turnDecoder_ON_OFF(false);
                    }
                }, 10L);
            } else if (this.param_triggerType != 5) {
                new Handler().postDelayed(this::closeScanner, 10L);
            } else {
                // Continuous mode: restart the timeout and keep scanning
                try {
                    this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
                } catch (Exception ignored) {
                }
                int timeout = this.param_timeout;
                if (timeout > 0) {
                    this.timeoutHandler.postDelayed(this.timeoutRunnable, timeout);
                }
                PartialView partialView = this.partialView;
                if (partialView != null) {
                    partialView.resetProgressBar(this.param_timeout);
                }
            }
        }
        // good_reads counts frames that kept codes, not completed scans, so a three-code scan read
        // over two frames adds 2.
        this.good_reads++;
        // All codes of this frame share the new id. Example: resultId 4 and two codes give both
        // codes id 6.
        this.resultId += results.size();
        for (int index = 0; index < results.size(); index++) {
            ScanResult scanResult = new ScanResult(this.resultId, (BarcodeScanner.MWResult) results.get(index), decodeTime);
            scanResult.setSymbologyGroup(foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(index)).type));
            this.scanResults.add(scanResult);
        }
        boolean[] resultTypes = this.param_resultTypeArray;
        // One image and one SVG per frame, made from the last frame and this frame's codes; they
        // are collected and sent only when the scan completes.
        if (resultTypes[3] || resultTypes[4]) {
            GraphicalResult graphicalResult = new GraphicalResult();
            this.graphicalResultTMP = graphicalResult;
            graphicalResult.setID(this.resultId);
            this.graphicalResultTMP.setImageData(this.param_resultTypeArray[3] ? returnLastImage((BarcodeScanner.MWResult) results.get(results.size() - 1), false) : null);
            this.graphicalResultTMP.setImageGraphicsData(this.param_resultTypeArray[4] ? returnSVGResult(results, this.resultId, false) : "");
            this.graphicalResults.add(this.graphicalResultTMP);
        }
        // Complete: with several codes one more id goes to the combined result, then all enabled
        // outputs are sent and the per-frame images and SVGs follow with their own ids.
        if (this.bardodesFoundTMP == this.param_numberOfCodes) {
            if (this.scanResults.size() > 1) {
                this.resultId++;
            }
            if (this.param_resultTypeArray[1]) {
                returnXMLResult(this.resultId, this.scanResults);
            }
            if (this.param_resultTypeArray[2]) {
                returnXMLStatistics(this.resultId);
            }
            boolean[] outputTypes = this.param_resultTypeArray;
            if (outputTypes[0] || outputTypes[7]) {
                String text = "";
                for (int index = 0; index < this.scanResults.size(); index++) {
                    text = text + ((ScanResult) this.scanResults.get(index)).getResult().text
                            + (index < this.scanResults.size() - 1 ? "\r\n" : "");
                }
                returnResult(DmccResponseStatusCode.READ_STRING, text, null, this.resultId);
            }
            boolean[] imageTypes = this.param_resultTypeArray;
            if (imageTypes[3] || imageTypes[4]) {
                for (GraphicalResult graphicalResult : (ArrayList<GraphicalResult>) this.graphicalResults) {
                    if (this.param_resultTypeArray[3]) {
                        returnResult(DmccResponseStatusCode.IMAGE, "", graphicalResult.getImageData(), graphicalResult.getID());
                    }
                    if (this.param_resultTypeArray[4]) {
                        try {
                            returnResult(DmccResponseStatusCode.IMAGE_GRAPHICS, graphicalResult.getImageGraphicsData(), graphicalResult.getImageGraphicsData().getBytes("US-ASCII"), graphicalResult.getID());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            resetMulticodeTempParameters();
            // In continuous mode without a kept paused preview, state 2 lets scanning go on; other
            // modes leave state as it was because the preview is being closed or paused.
            if (this.param_triggerType != 5 || this.param_keepPausedPreview) {
                return;
            }
            this.state = 2;
            return;
        }
        this.state = 2;
    }

    /**
     * Handles codes decoded from a still image. Unlike foundBarcode it treats the image as a whole
     * scan: counters start fresh, limits and near duplicates are judged within this one list, and
     * it always sends results, as a bad read when nothing fits. A list shorter than
     * param_numberOfCodes counts as good only when param_allowPartial is set.
     */
    final void foundImageBarcode(int decodeTime, ArrayList results) {
        // Resetting first also makes sure scanResults and graphicalResults exist before they are
        // used below.
        resetMulticodeTempParameters();
        while (results.size() > this.param_numberOfCodes) {
            results.remove(results.size() - 1);
        }
        if (this.param_numberOfCodes > 1) {
            // Counts every code by group first, so the backward walk can compare each counter with
            // its limit and decrement it as codes are dropped.
            for (BarcodeScanner.MWResult result : (ArrayList<BarcodeScanner.MWResult>) results) {
                if (foundSymbologyGroupByMWType(result.type) == 2) {
                    this.DM_TMP_Counter++;
                } else if (foundSymbologyGroupByMWType(result.type) == 4) {
                    this.DotCode_TMP_Counter++;
                } else if (foundSymbologyGroupByMWType(result.type) == 3) {
                    this.QR_Maxi_Aztec_TMP_Counter++;
                } else {
                    this.OneD_Stacked_Postal_Counter++;
                }
            }
            // Drop codes over the per-group limits and nearby duplicates; the first code is always kept
            for (int index = results.size() - 1; index > 0; index--) {
                String text = ((BarcodeScanner.MWResult) results.get(index)).text;
                int group = foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(index)).type);
                if (group == 2) {
                    boolean remove;
                    // Example: param_max_DM 1 and two Data Matrix codes give a counter of 2; at
                    // the second code 2 > 1 drops it and the counter falls to 1, so earlier Data
                    // Matrix codes pass the limit test.
                    if (this.DM_TMP_Counter <= this.param_max_DM) {
                        remove = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = index - 1; previous >= 0; previous--) {
                                if (foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(previous)).type) == 2 && ((BarcodeScanner.MWResult) results.get(previous)).text.equals(text)) {
                                    // Here the distance is between positions in this image's list,
                                    // not in earlier scan history.
                                    remove = index - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                    } else {
                        remove = true;
                    }
                    if (remove) {
                        results.remove(index);
                        this.DM_TMP_Counter--;
                    }
                } else if (group == 4) {
                    boolean remove;
                    if (this.DotCode_TMP_Counter <= this.param_max_DotCode) {
                        remove = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = index - 1; previous >= 0; previous--) {
                                if (foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(previous)).type) == 4 && ((BarcodeScanner.MWResult) results.get(previous)).text.equals(text)) {
                                    remove = index - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                    } else {
                        remove = true;
                    }
                    if (remove) {
                        results.remove(index);
                        this.DotCode_TMP_Counter--;
                    }
                } else if (group == 3) {
                    boolean remove;
                    if (this.QR_Maxi_Aztec_TMP_Counter <= this.param_max_QR_Maxi_Aztec) {
                        remove = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = index - 1; previous >= 0; previous--) {
                                if (foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(previous)).type) == 3 && ((BarcodeScanner.MWResult) results.get(previous)).text.equals(text)) {
                                    remove = index - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                    } else {
                        remove = true;
                    }
                    if (remove) {
                        results.remove(index);
                        this.QR_Maxi_Aztec_TMP_Counter--;
                    }
                } else {
                    boolean remove;
                    if (this.OneD_Stacked_Postal_Counter <= this.param_max_1D_Stacked_Postal) {
                        remove = false;
                        if (this.param_allowReRead > 0) {
                            for (int previous = index - 1; previous >= 0; previous--) {
                                if (foundSymbologyGroupByMWType(((BarcodeScanner.MWResult) results.get(previous)).type) == 1 && ((BarcodeScanner.MWResult) results.get(previous)).text.equals(text)) {
                                    remove = index - previous <= this.param_allowReRead;
                                    break;
                                }
                            }
                        }
                    } else {
                        remove = true;
                    }
                    if (remove) {
                        results.remove(index);
                        this.OneD_Stacked_Postal_Counter--;
                    }
                }
            }
        }
        // Example: 3 codes wanted and 2 found is a bad read unless param_allowPartial is set; no
        // codes is always a bad read.
        if (results.size() <= 0 || !(results.size() == this.param_numberOfCodes || this.param_allowPartial)) {
            this.bad_reads++;
            // A bad read keeps no codes, so the XML says BAD READ and the read string is empty;
            // the image and SVG still go out under the new id.
            int newResultId = ++this.resultId;
            boolean[] resultTypes = this.param_resultTypeArray;
            if (resultTypes[3] || resultTypes[4]) {
                GraphicalResult graphicalResult = new GraphicalResult();
                this.graphicalResultTMP = graphicalResult;
                graphicalResult.setID(newResultId);
                this.graphicalResultTMP.setImageData(this.param_resultTypeArray[3] ? returnLastImage(null, true) : null);
                this.graphicalResultTMP.setImageGraphicsData(this.param_resultTypeArray[4] ? returnSVGResult(null, this.resultId, true) : "");
                this.graphicalResults.add(this.graphicalResultTMP);
            }
        } else {
            this.good_reads++;
            this.resultId += results.size();
            for (int index = 0; index < results.size(); index++) {
                this.scanResults.add(new ScanResult(this.resultId, (BarcodeScanner.MWResult) results.get(index), decodeTime));
            }
            boolean[] resultTypes = this.param_resultTypeArray;
            if (resultTypes[3] || resultTypes[4]) {
                GraphicalResult graphicalResult = new GraphicalResult();
                this.graphicalResultTMP = graphicalResult;
                graphicalResult.setID(this.resultId);
                this.graphicalResultTMP.setImageData(this.param_resultTypeArray[3] ? returnLastImage((BarcodeScanner.MWResult) results.get(0), true) : null);
                this.graphicalResultTMP.setImageGraphicsData(this.param_resultTypeArray[4] ? returnSVGResult(results, this.resultId, true) : "");
                this.graphicalResults.add(this.graphicalResultTMP);
            }
            // Several codes take one more id for the combined result, as in foundBarcode.
            if (this.scanResults.size() > 1) {
                this.resultId++;
            }
        }
        if (this.param_resultTypeArray[1]) {
            returnXMLResult(this.resultId, this.scanResults);
        }
        if (this.param_resultTypeArray[2]) {
            returnXMLStatistics(this.resultId);
        }
        boolean[] outputTypes = this.param_resultTypeArray;
        if (outputTypes[0] || outputTypes[7]) {
            String text = "";
            for (int index = 0; index < this.scanResults.size(); index++) {
                text = text + ((ScanResult) this.scanResults.get(index)).getResult().text
                        + (index < this.scanResults.size() - 1 ? "\r\n" : "");
            }
            returnResult(DmccResponseStatusCode.READ_STRING, text, null, this.resultId);
        }
        boolean[] imageTypes = this.param_resultTypeArray;
        if (imageTypes[3] || imageTypes[4]) {
            for (GraphicalResult graphicalResult : (ArrayList<GraphicalResult>) this.graphicalResults) {
                if (this.param_resultTypeArray[3]) {
                    returnResult(DmccResponseStatusCode.IMAGE, "", graphicalResult.getImageData(), graphicalResult.getID());
                }
                if (this.param_resultTypeArray[4]) {
                    try {
                        returnResult(DmccResponseStatusCode.IMAGE_GRAPHICS, graphicalResult.getImageGraphicsData(), graphicalResult.getImageGraphicsData().getBytes("US-ASCII"), graphicalResult.getID());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        resetMulticodeTempParameters();
    }

    /**
     * Returns true for any user, password and timeout.
     */
    @Override
    protected final boolean authenticate(int timeout, String user, String password) {
        return true;
    }

    /**
     * The callbacks are registered on the application, so this runs when any of its activities
     * pauses, calling setLastFrame(true) on the preview view on the UI thread.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        if (this.partialView != null) {
            ((Activity) this.mContext).runOnUiThread(() -> this.partialView.setLastFrame(true));
        }
    }

    /**
     * One Runnable class serves many actions, chosen by classId. Cases that cast mContext need it to
     * be an Activity, or they throw ClassCastException.
     */
    static final class ScannerTask implements Runnable
    {
        // Selects which action this runnable performs
        public final int classId;
        final CameraConnector cameraConnector;

        public ScannerTask(final CameraConnector cameraConnector, final int classId) {
            this.classId = classId;
            this.cameraConnector = cameraConnector;
        }

        /**
         * Runs the action for classId; an id without a case, such as 14 from startScanner, posts
         * DisconnectTask 3 around this task, at once when the camera is initialized and after 100
         * ms otherwise.
         */
        @Override
        public final void run() {
            switch (this.classId) {
                default: {
                    new Handler().postDelayed(new AbstractSystemConnector.DisconnectTask(3, this), this.cameraConnector.solvilioCameraManager.cameraInitialized ? 0 : 100);
                    return;
                }
                case 13: {
                    this.cameraConnector.btnSoftTrigger.setSelected(false);
                    return;
                }
                // 12 is the full teardown: close, reset views, unregister the lifecycle callbacks,
                // release the camera and drop the preview view so connectImpl makes a new one. 11
                // does the same but keeps the callbacks and the view.
                case 12: {
                    this.cameraConnector.closeScanner();
                    if (this.cameraConnector.partialView != null) {
                        this.cameraConnector.partialView.resetScannerViews();
                    }
                    ((Activity)this.cameraConnector.mContext).getApplication().unregisterActivityLifecycleCallbacks(this.cameraConnector);
                    this.cameraConnector.solvilioCameraManager.closeDriver();
                    this.cameraConnector.partialView = null;
                    return;
                }
                case 11: {
                    this.cameraConnector.closeScanner();
                    if (this.cameraConnector.partialView != null) {
                        this.cameraConnector.partialView.resetScannerViews();
                    }
                    this.cameraConnector.solvilioCameraManager.closeDriver();
                    return;
                }
                // 10 cancels and reports, 9 starts a scan, 8 starts it paused, and 7 and 3 close
                // without reporting.
                case 10: {
                    this.cameraConnector.cancelScanner();
                    return;
                }
                case 9: {
                    this.cameraConnector.startScanner(false);
                    return;
                }
                case 8: {
                    this.cameraConnector.startScanner(true);
                    return;
                }
                case 7: {
                    this.cameraConnector.closeScanner();
                    return;
                }
                // 5 and 6 both update the zoom for the current attach state.
                case 6: {
                    if (this.cameraConnector.partialView != null) {
                        this.cameraConnector.partialView.updateZoom(this.cameraConnector.isPreviewAttached);
                    }
                    return;
                }
                case 5: {
                    if (this.cameraConnector.partialView != null) {
                        this.cameraConnector.partialView.updateZoom(this.cameraConnector.isPreviewAttached);
                    }
                    return;
                }
                // 4 installs HardwareKeyListener on the activity content view, looking it up
                // through the decor view if the first lookup throws; nothing is installed when no
                // view is found.
                case 4: {
                    this.cameraConnector.hwTriggerListener = new HardwareKeyListener(this);
                    try {
                        this.cameraConnector.hwTriggerListenerView = (ViewGroup)((Activity)this.cameraConnector.mContext).findViewById(android.R.id.content);
                    }
                    catch (Exception ex) {
                        this.cameraConnector.hwTriggerListenerView = (ViewGroup)((Activity)this.cameraConnector.mContext).getWindow().getDecorView().findViewById(android.R.id.content);
                    }
                    if (this.cameraConnector.hwTriggerListenerView != null) {
                        this.cameraConnector.hwTriggerListenerView.setOnKeyListener(this.cameraConnector.hwTriggerListener);
                        this.cameraConnector.hwTriggerListenerView.setFocusableInTouchMode(true);
                        this.cameraConnector.hwTriggerListenerView.requestFocus();
                        this.cameraConnector.hwTriggerListenerAdded = true;
                    }
                    return;
                }
                case 3: {
                    this.cameraConnector.closeScanner();
                    return;
                }
                // 2 pauses decoding; 1 and 13 only deselect the soft trigger button.
                case 2: {
                    this.cameraConnector.toggleDecoder(false);
                    return;
                }
                case 1: {
                    this.cameraConnector.btnSoftTrigger.setSelected(false);
                    return;
                }
                // 0 ends a decode attempt: with a soft trigger or a kept paused preview it only
                // pauses, so the preview stays for the next trigger; otherwise it cancels and
                // reports.
                case 0: {
                    if (this.cameraConnector.param_useSWTrigger || this.cameraConnector.param_keepPausedPreview) {
                        this.cameraConnector.toggleDecoder(false);
                    }
                    else {
                        this.cameraConnector.cancelScanner();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Click handler whose action depends on classId; every path ends in toggleDecoder or
     * cancelScanner on the connector reached through owner.
     */
    static final class ButtonListener implements View.OnClickListener
    {
        public final int classId;
        /**
         * Its type depends on classId: 0 is CameraConnector, 1 is DialogShowListener, anything else a
         * DisconnectTask wrapping ScannerTask. A mismatch throws ClassCastException.
         */
        final Object owner;

        public ButtonListener(final int classId, final Object owner) {
            this.classId = classId;
            this.owner = owner;
        }

        @Override
        public final void onClick(final View view) {
            switch (this.classId) {
                default: {
                    ((ScannerTask)((AbstractSystemConnector.DisconnectTask)this.owner).target).cameraConnector.cancelScanner();
                    return;
                }
                case 1: {
                    ((DialogShowListener)this.owner).cameraConnector.cancelScanner();
                    return;
                }
                case 0: {
                    final CameraConnector cameraConnector = (CameraConnector)this.owner;
                    // Case 0 flips decoding from the soft trigger's selected state: a selected
                    // button pauses, an unselected one starts.
                    cameraConnector.toggleDecoder(!cameraConnector.btnSoftTrigger.isSelected());
                    return;
                }
            }
        }
    }

    /**
     * Runs whenever the full-screen dialog closes, whatever closed it.
     */
    static final class DialogDismissListener implements DialogInterface.OnDismissListener
    {
        final CameraConnector cameraConnector;

        DialogDismissListener(final CameraConnector cameraConnector) {
            this.cameraConnector = cameraConnector;
        }

        @Override
        public final void onDismiss(final DialogInterface dialogInterface) {
            // Removes the key listener and focusability that DialogShowListener put on the
            // container when a hardware trigger exists.
            if (this.cameraConnector.hwTriggerListenerView != null) {
                this.cameraConnector.previewContainer.setOnKeyListener(null);
                this.cameraConnector.previewContainer.setFocusableInTouchMode(false);
            }
            // Cancels the scan before the container and dialog are dropped.
            this.cameraConnector.cancelScanner();
            // With both references null and isPreviewAttached cleared, the next startScanner
            // builds a new container and dialog.
            this.cameraConnector.previewContainer = null;
            this.cameraConnector.fullScreenScanner = null;
        }
    }

    /**
     * Attaches and starts the preview once the full-screen dialog is showing.
     */
    static final class DialogShowListener implements DialogInterface.OnShowListener
    {
        final CameraConnector cameraConnector;

        DialogShowListener(final CameraConnector cameraConnector) {
            this.cameraConnector = cameraConnector;
        }

        @Override
        public final void onShow(final DialogInterface dialogInterface) {
            if (this.cameraConnector.partialView != null) {
                this.cameraConnector.partialView.setPreviewContainer(this.cameraConnector.previewContainer);
            }
            if (this.cameraConnector.partialView != null && (this.cameraConnector.param_useSWTrigger || this.cameraConnector.param_keepPausedPreview)) {
                this.cameraConnector.partialView.setSoftTrigger(this.cameraConnector.softTrigger);
                if (this.cameraConnector.btnSoftTrigger != null) {
                    this.cameraConnector.btnSoftTrigger.setVisibility(this.cameraConnector.param_useSWTrigger ? View.VISIBLE : View.GONE);
                }
            }
            if (this.cameraConnector.partialView != null) {
                this.cameraConnector.partialView.startPartialScanner();
            }
            // A shown dialog takes the key focus from the activity, so the hardware key listener
            // is also set on the dialog's container, which then requests focus.
            if (this.cameraConnector.hwTriggerListenerView != null) {
                this.cameraConnector.previewContainer.setOnKeyListener(this.cameraConnector.hwTriggerListener);
                this.cameraConnector.previewContainer.setFocusableInTouchMode(true);
                this.cameraConnector.previewContainer.requestFocus();
            }
            // Without a soft trigger decoding runs at once, so the progress bar is filled for the
            // full timeout and DisconnectTask 2 is run on the UI thread.
            if (!this.cameraConnector.param_useSWTrigger) {
                if (this.cameraConnector.partialView != null) {
                    this.cameraConnector.partialView.resetProgressBar(this.cameraConnector.param_timeout);
                }
                ((Activity)this.cameraConnector.mContext).runOnUiThread(new AbstractSystemConnector.DisconnectTask(2, this));
            }
            // The close button cancels the scan through ButtonListener case 1, which reports a
            // partial result or a bad read.
            if (this.cameraConnector.partialView != null && this.cameraConnector.partialView.closeButton != null) {
                this.cameraConnector.partialView.closeButton.setOnClickListener(new ButtonListener(1, this));
            }
        }
    }

    /**
     * Light change request: posts DisconnectTask 4 wrapping this task after 1 ms, with the target
     * state kept in toggle.
     */
    static final class FlashTask implements Runnable
    {
        final CameraConnector cameraConnector;
        final boolean toggle;

        FlashTask(final CameraConnector cameraConnector, final boolean toggle) {
            this.cameraConnector = cameraConnector;
            this.toggle = toggle;
        }

        @Override
        public final void run() {
            new Handler().postDelayed(new AbstractSystemConnector.DisconnectTask(4, this), 1L);
        }
    }

    /**
     * Key listener installed by ScannerTask 4; each volume key press starts a scan when none is
     * running and cancels the running one otherwise.
     */
    static final class HardwareKeyListener implements View.OnKeyListener
    {
        final ScannerTask scannerTask;

        HardwareKeyListener(final ScannerTask scannerTask) {
            this.scannerTask = scannerTask;
        }

        @Override
        public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
            // Only the volume keys are handled. Other keys return false so normal handling goes
            // on.
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN && keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
            // Both events of a press are consumed, but only the key-up acts, so one press triggers once.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Cancelling reports results, so stopping with a key gives a partial result or a
                // bad read.
                if (!this.scannerTask.cameraConnector.isScanning) {
                    this.scannerTask.cameraConnector.startScanner(false);
                }
                else {
                    this.scannerTask.cameraConnector.cancelScanner();
                }
            }
            return true;
        }
    }
}
