package com.solvilio.mobile.barcode.sdk;

import com.solvilio.dataman.sdk.DmccResponse;

/**
 * Reads and switches the internal light through the LIGHT.INTERNAL-ENABLE setting.
 */
final class ReaderDevice$DefaultLightCommand implements ReaderDevice$LightCommand {
    public ReaderDevice$DefaultLightCommand() {
    }

    @Override
    public final String get() {
        return "GET LIGHT.INTERNAL-ENABLE";
    }

    public final String set(boolean[] enabled) {
        return null;
    }

    /**
     * For example, true builds "SET LIGHT.INTERNAL-ENABLE ON".
     */
    public final String setAll(boolean enabled) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SET LIGHT.INTERNAL-ENABLE ");
        stringBuilder.append(enabled ? "ON" : "OFF");
        return stringBuilder.toString();
    }

    @Override
    public final boolean isOn(DmccResponse dmccResponse) {
        // Only an exact, case-sensitive "ON" payload counts as on.
        return "ON".equals(dmccResponse.getPayLoad());
    }
}
