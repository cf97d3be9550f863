/*
 * Chooses between a Camera2-based camera manager and the older CameraManager wrapper by checking
 * the selected camera's hardware level. getCameraManager picks the list of accepted levels by API
 * level, asks isHardwareLevelSupported, and builds the Camera2 manager on a match or the older one
 * otherwise, returning null only when no context is given.
 */
package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.WindowManager;

import com.lormebex.cameramanager.Camera2SolvilioCameraManager;
import com.lormebex.cameramanager.SolvilioCameraManager;

import java.util.Arrays;

/**
 * CameraManager factory
 */
public class SolvilioCameraManagerFactory {
    /**
     * Instantiates the Camera Manager. Camera2SolvilioCameraManager is used when the camera's hardware level is supported:
     * on API 24 and higher the level has to be INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, INFO_SUPPORTED_HARDWARE_LEVEL_FULL
     * or INFO_SUPPORTED_HARDWARE_LEVEL_3, on lower API INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED or INFO_SUPPORTED_HARDWARE_LEVEL_FULL.
     * If the hardware level requirements are not met CameraManager will be used
     * @param context is required for checking capabilities
     * @return the camera manager, or null if no context is given
     */
    public static SolvilioCameraManager getCameraManager(Context context) {
        WindowManager windowManager;
        Resources resources;
        SolvilioCameraManager cameraManager;

        // Both branches build the same managers and differ only in the accepted levels, since
        // INFO_SUPPORTED_HARDWARE_LEVEL_3 exists only from API 24 (N) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(isHardwareLevelSupported(context, new int[]{CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3})) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                resources = context.getResources();
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                cameraManager= new Camera2SolvilioCameraManager(windowManager, resources, manager);
            }
            else if (context == null) {
                cameraManager = null;
            }
            else {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                resources = context.getResources();
                cameraManager = new com.lormebex.cameramanager.CameraManager(windowManager, resources);
            }
        }
        else {
            // Before N, only LIMITED and FULL are accepted, so a LEGACY camera gets the older
            // manager.
            if(isHardwareLevelSupported(context, new int[]{CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL})) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                resources = context.getResources();
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                cameraManager= new Camera2SolvilioCameraManager(windowManager, resources, manager);
            }
            else if (context == null) {
                cameraManager = null;
            }
            else {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                resources = context.getResources();
                cameraManager = new com.lormebex.cameramanager.CameraManager(windowManager, resources);
            }
        }

        return cameraManager;
    }

    /**
     * Checks the hardware level of the camera with the preferred facing (or the last listed camera)
     * against the sorted required levels, ranking the levels LEGACY, LIMITED, FULL, LEVEL_3 from low to high.
     */
    private static boolean isHardwareLevelSupported(Context context,final int[] requiredLevelsArray) {
        // A null context or a missing camera service means Camera2 support can't be confirmed.
        final CameraManager manager = context == null ? null : (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null){
            return false;
        }
        CameraCharacteristics cameraCharacteristics = null;
        try {
            final String[] cameraIds = manager.getCameraIdList();
            // Stops at the first camera whose facing matches
            // SolvilioCameraManager.USE_FRONT_CAMERA; if none does, the last camera listed stays
            // selected, even one whose facing was null, because the characteristics are stored
            // before that check.
            for (String cameraId : cameraIds) {
                cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                final Integer cameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (cameraFacing == null) {
                    continue;
                }
                if ((SolvilioCameraManager.USE_FRONT_CAMERA && cameraFacing == CameraCharacteristics.LENS_FACING_FRONT)
                        || (!SolvilioCameraManager.USE_FRONT_CAMERA && cameraFacing == CameraCharacteristics.LENS_FACING_BACK)) {
                    break;
                }
            }
            // Null here only when the device lists no cameras.
            if (cameraCharacteristics == null) {
                return false;
            }
            // Levels are ordered by capability rank, not by constant value.
            final int[] sortedHardwareLevels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sortedHardwareLevels = new int[]{
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
                };
            }
            else {
                sortedHardwareLevels = new int[]{
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                };
            }
            final int deviceLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // Arrays.binarySearch needs requiredLevelsArray sorted by numeric value, so callers
            // must pass it in that order.
            if (Arrays.binarySearch(requiredLevelsArray, deviceLevel) >= 0 ) {
                return true;
            }
            // Walks the ranks from the lowest up: a required level met at or below the device's
            // rank returns true, and reaching the device level first returns false. For example, a
            // LEVEL_3 device before N with required LIMITED and FULL misses at LEGACY, hits at
            // LIMITED and returns true; a LEGACY device misses at LEGACY, which equals its level,
            // and returns false. A device level missing from the ranked list reaches LIMITED and
            // returns true.
            for (final int sortedLevel : sortedHardwareLevels) {
                if (Arrays.binarySearch(requiredLevelsArray, sortedLevel) >= 0) {
                    return true;
                } else if (sortedLevel == deviceLevel) {
                    return false;
                }
            }
        } catch (final CameraAccessException | IllegalArgumentException e) {
            // Camera access or lookup failures are printed and treated as unsupported, which sends
            // the caller to the older manager.
            e.printStackTrace();
        }
        return false;
    }
}
