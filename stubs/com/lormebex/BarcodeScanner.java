/*
 * Stand-in for com.lormebex.BarcodeScanner, the barcode decoder, which is a native library in the
 * original. Only the members the project calls. The settings are kept here. Decoding goes to ZXing
 * for the symbologies ZXing reads (QR model 2, Data Matrix, DataBar 14 and Expanded, Code 39, 93
 * and 128, EAN-13/8, UPC-A/E, PDF417, Aztec, Interleaved 2 of 5 and ITF-14, Codabar, MaxiCode as a
 * pure image only); other symbologies are stored and never reported. The scanning rectangles,
 * minimum lengths, the multi-code flag (0, 256), the Code 39 check digit flag, the UPC/EAN
 * supplement and effort levels 3 and up (ZXing's TRY_HARDER) apply; direction, target rectangle,
 * duplicates, params and other flags are kept only. Location points are the corners of the box
 * round ZXing's result points. Licence registration always refuses (-1, invalid key). The result
 * parsers: GS1 element strings only.
 */
package com.lormebex;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.google.zxing.BarcodeFormat.*;

public final class BarcodeScanner {

    private static final BarcodeFormat[] FORMATS = { QR_CODE, DATA_MATRIX, RSS_14, RSS_EXPANDED, CODE_39, EAN_13, EAN_8,
            UPC_A, UPC_E, CODE_128, PDF_417, AZTEC, ITF, CODE_93, CODABAR, MAXICODE };
    // Per format above: code mask, subcodes of which one must be on (0: none needed), result type.
    private static final int[][] CODES = { { 1, 1, 13 }, { 2, 0, 1 }, { 4, 1, 3 }, { 4, 8, 5 }, { 8, 0, 2 }, { 16, 1, 7 },
            { 16, 2, 8 }, { 16, 4, 9 }, { 16, 8, 10 }, { 32, 0, 11 }, { 64, 1, 12 }, { 128, 0, 14 }, { 256, 5, 15 },
            { 512, 0, 17 }, { 1024, 0, 18 }, { 16384, 0, 29 } };
    private static final List<Float> FULL = Arrays.asList(0f, 0f, 100f, 100f);

    private static volatile int activeCodes, resultType, level = 2, direction, duplicatesTimeout;
    private static final Map<Integer, Integer> subcodes = new ConcurrentHashMap<>(), flags = new ConcurrentHashMap<>(),
            minLengths = new ConcurrentHashMap<>();
    private static final Map<List<Integer>, Integer> params = new ConcurrentHashMap<>();
    private static final Map<Integer, List<Float>> rects = new ConcurrentHashMap<>();
    private static volatile float[] targetRect = new float[4];
    private static volatile byte[] duplicate;

    public static int MWBregisterSDK(String key, Context context) { return -1; }
    public static int MWBregisterSDKCustom(String key, String customData, Context context) { return -1; }
    public static String MWBgetDeviceID() { return "5A7D1C0E0001"; }
    public static String MWBgetLibVersionText() { return "ZXing 3.5.4 stand-in"; }

    public static int MWBgetActiveCodes() { return activeCodes; }
    public static int MWBsetActiveCodes(int mask) { activeCodes = mask; return 0; }
    public static synchronized int MWBenableCode(int code) { activeCodes |= code; return 0; }
    public static synchronized int MWBdisableCode(int code) { activeCodes &= ~code; return 0; }
    /** Subcodes never set are all on. */
    public static int MWBgetActiveSubcodes(int code) { return subcodes.getOrDefault(code, -1); }
    public static int MWBsetActiveSubcodes(int code, int mask) { subcodes.put(code, mask); return 0; }
    public static int MWBenableSubcode(int code, int sub) { subcodes.merge(code, sub, (a, b) -> a | b); return 0; }
    public static int MWBdisableSubcode(int code, int sub) { subcodes.put(code, MWBgetActiveSubcodes(code) & ~sub); return 0; }
    public static int MWBgetFlags(int code) { return flags.getOrDefault(code, 0); }
    public static int MWBenableFlag(int code, int flag) { flags.merge(code, flag, (a, b) -> a | b); return 0; }
    public static int MWBdisableFlag(int code, int flag) { flags.put(code, MWBgetFlags(code) & ~flag); return 0; }
    public static int MWBgetParam(int code, int param) { return params.getOrDefault(Arrays.asList(code, param), 0); }
    public static int MWBsetParam(int code, int param, int value) { params.put(Arrays.asList(code, param), value); return 0; }
    public static int MWBsetMinLength(int code, int length) { minLengths.put(code, length); return 0; }
    public static int MWBsetLevel(int effort) { level = effort; return 0; }
    public static int MWBsetDirection(int dir) { direction = dir; return 0; }
    public static int MWBsetResultType(int type) { resultType = type; return 0; }
    public static int MWBgetResultType() { return resultType; }
    public static int MWBsetDuplicatesTimeout(int seconds) { duplicatesTimeout = seconds; return 0; }
    public static int MWBsetDuplicate(byte[] bytes, int length) { duplicate = Arrays.copyOf(bytes, length); return 0; }
    public static int MWBsetTargetRect(float left, float top, float width, float height) {
        targetRect = new float[] { left, top, width, height };
        return 0;
    }
    /** The Rect carries left, top, width and height in percent. */
    public static int MWBsetScanningRect(int codeMask, Rect r) {
        return MWBsetScanningRect(codeMask, r.left, r.top, r.right, r.bottom);
    }
    public static int MWBsetScanningRect(int codeMask, float left, float top, float width, float height) {
        rects.put(codeMask, Arrays.asList(left, top, width, height));
        return 0;
    }

    /** Decodes a greyscale frame (w*h luminance bytes first); null when nothing is found. */
    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        boolean multi = (MWBgetFlags(0) & 256) != 0;
        Map<List<Float>, List<Integer>> byRect = new LinkedHashMap<>();
        for (int i = 0; i < FORMATS.length; i++) {
            int code = CODES[i][0], sub = CODES[i][1];
            if ((activeCodes & code) != 0 && (sub == 0 || (MWBgetActiveSubcodes(code) & sub) != 0))
                byRect.computeIfAbsent(rects.getOrDefault(code, FULL), k -> new ArrayList<>()).add(i);
        }
        List<MWResult> found = new ArrayList<>();
        for (Map.Entry<List<Float>, List<Integer>> e : byRect.entrySet()) {
            List<Float> r = e.getKey();
            int left = clamp(r.get(0) * width / 100, width), top = clamp(r.get(1) * height / 100, height);
            int w = clamp(r.get(2) * width / 100, width - left), h = clamp(r.get(3) * height / 100, height - top);
            if (w == 0 || h == 0)
                continue;
            List<BarcodeFormat> formats = new ArrayList<>();
            for (int i : e.getValue())
                formats.add(FORMATS[i]);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.ASSUME_GS1, Boolean.TRUE); // Code 128: FNC1 as GS, "]C1" in front (cut below)
            if (level >= 3)
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            if ((MWBgetFlags(8) & 2) != 0)
                hints.put(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT, Boolean.TRUE);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(gray, width, height, left, top, w, h, false)));
            Result[] results;
            try {
                MultiFormatReader reader = new MultiFormatReader();
                results = multi ? new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints)
                        : new Result[] { reader.decode(bitmap, hints) };
            } catch (ReaderException ex) {
                continue;
            }
            for (Result res : results) {
                int i = Arrays.asList(FORMATS).indexOf(res.getBarcodeFormat());
                String text = res.getText().replaceFirst("^]C1", "");
                Object extension = res.getResultMetadata() == null ? null
                        : res.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION);
                if (extension != null && (MWBgetFlags(16) & 1) == 0)
                    text += extension;
                if (text.length() < minLengths.getOrDefault(CODES[i][0], 0)
                        || (FORMATS[i] == ITF && (MWBgetActiveSubcodes(256) & 1) == 0 && text.length() != 14))
                    continue;
                found.add(new MWResult(text, CODES[i][2], isGS1(res), width, height, box(res.getResultPoints(), left, top)));
                if (!multi)
                    return new MWResults(found).bytes;
            }
        }
        return found.isEmpty() ? null : new MWResults(found).bytes;
    }

    private static int clamp(float v, int max) {
        return Math.max(0, Math.min(max, Math.round(v)));
    }

    private static boolean isGS1(Result res) {
        Object id = res.getResultMetadata() == null ? null : res.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
        return id != null && id.toString().matches("]C1|]d2|]Q3|]e0|]J1") && res.getBarcodeFormat() != RSS_14;
    }

    /** The box round the points in frame pixels, clockwise from top left; a line gets a thin box. */
    private static PointF[] box(ResultPoint[] points, int left, int top) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ResultPoint p : points == null ? new ResultPoint[0] : points) {
            if (p == null)
                continue;
            minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY()); maxY = Math.max(maxY, p.getY());
        }
        if (minX > maxX)
            minX = maxX = minY = maxY = 0;
        float pad = maxY - minY < 1 ? (maxX - minX) / 10 : 0;
        minX += left; maxX += left; minY += top - pad; maxY += top + pad;
        return new PointF[] { new PointF(minX, minY), new PointF(maxX, minY), new PointF(maxX, maxY), new PointF(minX, maxY) };
    }

    /**
     * The result parsers. parserMask is MWUtils' mask (GS1 1, AUTO 255); the stand-in parses GS1
     * element strings only. Both answer null when parsing failed.
     */
    public static String MWPgetFormattedText(int parserMask, byte[] input) {
        String[] parsed = parse(parserMask, new String(input, StandardCharsets.UTF_8));
        return parsed == null ? null : parsed[0];
    }

    public static String MWPgetJSON(int parserMask, byte[] input) {
        String[] parsed = parse(parserMask, new String(input, StandardCharsets.UTF_8));
        return parsed == null ? null : parsed[1];
    }

    /** GS1 element strings (AIs with data, GS after each variable-length one) to { text, JSON }. */
    private static String[] parse(int parserMask, String input) {
        if ((parserMask & 1) == 0)
            return null;
        String s = input.replaceFirst("^(][CdQeJ][0-9])?\u001d?", "");
        StringBuilder text = new StringBuilder(), json = new StringBuilder();
        while (!s.isEmpty()) {
            if (!s.matches("(?s)[0-9]{2}.*"))
                return null;
            int two = Integer.parseInt(s.substring(0, 2));
            int aiLength = two <= 22 || two == 30 || two == 37 || two >= 90 ? 2
                    : two <= 29 || (two >= 40 && two <= 49) || two == 71 ? 3 : 4;
            // Predefined lengths (AI included) of the element strings that need no separator.
            int fixed = two <= 3 ? new int[] { 20, 16, 16, 16 }[two] : two == 4 ? 18 : two >= 11 && two <= 20 ? (two == 20 ? 4 : 8)
                    : two >= 31 && two <= 36 ? 10 : two == 41 ? 16 : 0;
            int end = fixed > 0 ? fixed : s.indexOf('\u001d') < 0 ? s.length() : s.indexOf('\u001d');
            if (end <= aiLength || s.length() < end || !s.substring(0, aiLength).matches("[0-9]+"))
                return null;
            String ai = s.substring(0, aiLength), data = s.substring(aiLength, end);
            text.append('(').append(ai).append(')').append(data);
            json.append(json.length() == 0 ? "{" : ",").append(JSONObject.quote(ai)).append(':').append(JSONObject.quote(data));
            s = s.substring(end).replaceFirst("^\u001d", "");
        }
        return text.length() == 0 ? null : new String[] { text.toString(), json.append('}').toString() };
    }

    /** Corners of a found code in frame pixels. */
    public static final class MWLocation {
        public final PointF p1, p2, p3, p4;

        MWLocation(PointF[] p) {
            p1 = p[0]; p2 = p[1]; p3 = p[2]; p4 = p[3];
        }
    }

    public static class MWResult {
        public String text, textEncoding = "UTF-8";
        public byte[] bytes;
        public int bytesLength, type, imageWidth, imageHeight;
        public boolean isGS1;
        public float moduleSizeX, moduleSizeY, modulesCountX;
        public MWLocation locationPoints;

        MWResult(String text, int type, boolean isGS1, int imageWidth, int imageHeight, PointF[] corners) {
            this.text = text;
            this.bytes = text.getBytes(StandardCharsets.UTF_8);
            this.bytesLength = bytes.length;
            this.type = type;
            this.isGS1 = isGS1;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.locationPoints = new MWLocation(corners);
        }
    }

    /** Reads the bytes MWBscanGrayscaleImage returns (this stand-in's own layout). */
    public static class MWResults {
        public int count;
        private final List<MWResult> results = new ArrayList<>();
        private byte[] bytes;

        public MWResults(byte[] data) {
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
                count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String text = in.readUTF();
                    int type = in.readInt(), w = in.readInt(), h = in.readInt();
                    boolean gs1 = in.readBoolean();
                    PointF[] p = new PointF[4];
                    for (int k = 0; k < 4; k++)
                        p[k] = new PointF(in.readFloat(), in.readFloat());
                    results.add(new MWResult(text, type, gs1, w, h, p));
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private MWResults(List<MWResult> found) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(buffer)) {
                out.writeInt(found.size());
                for (MWResult r : found) {
                    out.writeUTF(r.text);
                    out.writeInt(r.type); out.writeInt(r.imageWidth); out.writeInt(r.imageHeight);
                    out.writeBoolean(r.isGS1);
                    for (PointF p : new PointF[] { r.locationPoints.p1, r.locationPoints.p2, r.locationPoints.p3, r.locationPoints.p4 }) {
                        out.writeFloat(p.x); out.writeFloat(p.y);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bytes = buffer.toByteArray();
        }

        public MWResult getResult(int index) {
            return results.get(index);
        }
    }
}
