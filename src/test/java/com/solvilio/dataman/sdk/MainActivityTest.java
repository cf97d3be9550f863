/*
 * Encodes "APP-CODE-7" as a QR code with ZXing, draws it into a 200 by 200 image and checks that
 * the app shows the text followed by the symbology in parentheses.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: MainActivity scans a preview frame holding a code and shows what it read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
  @Test
  public void aCodeInThePreviewIsShownOnScreen() throws Exception {
    BitMatrix matrix = new MultiFormatWriter().encode("APP-CODE-7", BarcodeFormat.QR_CODE, 200, 200);
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        // Set modules become black (0) and the rest white, so the image holds the code at full
        // contrast.
        image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
      }
    }
    assertEquals("APP-CODE-7 (QR)", AppRunner.screen(false, image, null));
  }
}
