package com.solvilio.dataman.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.math.BigInteger;

/**Helper methods for {@link DataManSystem}.
 * */
abstract class DmccUtils {
	
	/**	Creates a {@link DataManSystem} object by using a {@link CameraConnector}.
	 * 
	 * @param applicationContext Context of an Activity.
	 * @param cameraMode camera mode of the {@link CameraConnector} (3 uses the front camera)
	 * @param previewOptions preview options of the {@link CameraConnector}, a bit mask
	 * @param viewer container to display the camera image on. 
	 * @param registrationKey registration key, set if not <code>null</code>
	 * @param customData registration custom data, set if not <code>null</code>
	 * @return returns {@link DataManSystem} object
	 * */
	static DataManSystem createDataManSystemOverCamera(
			Context applicationContext, final int cameraMode,
			int previewOptions, ViewGroup viewer, String registrationKey,
			String customData) {
		
		// Key and custom data are set only when non-null; otherwise the connector's own values
		// stay.
		CameraConnector connector = new CameraConnector(
				applicationContext, cameraMode, previewOptions);
		connector.setCameraContainer(viewer);
		if(customData != null){
			connector.setRegistrationCustomData(customData);
		}
		if(registrationKey != null){
			connector.setRegistrationKey(registrationKey);
		}
		return new DataManSystem(null, connector, null);
	}


	/**
	 * Returns the value's bytes little-endian, zero-padded to size, or null if its
	 * two's-complement form is longer than size. For example, 54 gives {0x36,0,0,0}. 40000 gives
	 * three bytes {0x00,0x9C,0x40} because of the sign byte, so a size of 2 returns null.
	 */
	private static byte[] convertIntToFixedSizeByteArray(int value, int size){
		byte[] tmpArray = new byte[size];
		byte[] valArray = BigInteger.valueOf(value).toByteArray();
		if(valArray.length > size) return null;
		//little-endian order, padded with zeros up to size
		for(int i = 0, j = valArray.length-1; i < size; i++, j--){
			tmpArray[i] = (j >= 0) ? valArray[j]:(byte) 0;
		}
		return tmpArray;
	}

	/** Generates a 24-bit BMP file from a bitmap.
	 *  <br> The green channel of each pixel is used as grey value.</br>
	 * @param image bitmap with config ARGB_8888
	 * @return BMP file bytes, or <code>null</code> if the image is <code>null</code> or not ARGB_8888.
	 */
	public static byte[] generateBitmap(Bitmap image){
		byte[] byteArray = null;
		if(image == null) return null;
		if(image.getConfig() != Bitmap.Config.ARGB_8888) return null;
		
		int height = image.getHeight();
		int width = image.getWidth();
		int bytes = 1;

		//generate a byte buffer to store the grey values of the image
		int[] buffer = new int[width*height*bytes];
		for(int y = 0; y < height; y++){
			for(int x = 0; x < width; x++){
				// Bits 8 to 15 of an ARGB_8888 pixel are the green channel.
				buffer[x + width * y * bytes] = (image.getPixel(x,y) >> 8) &0xFF;
			}
		}

		//generate actual image
		if(buffer.length >= bytes * height * width){
			//rows are padded to a multiple of 4 bytes
			int padding = (4 - (width*3)%4)%4;
			byte[] img = null;
			// 54 is the 14-byte file header plus the 40-byte info header. A 5x2 image gives 2*5*3
			// + 54 + 2*1 = 86 bytes.
			int imgByteSize = height * width * 3 + 54 + height * padding;
			img = new byte[imgByteSize];

			int pos = 0;
			//first two bytes of any BMP file ("BM" in ASCII)
			img[0] = (byte) 0x42;
			img[1] = (byte) 0x4D;
			pos = 2;
			byte[] tmpByteArray = convertIntToFixedSizeByteArray(imgByteSize,4);
			if (tmpByteArray == null){
				return null;
			}else {
				for (int i = 0; i < tmpByteArray.length; i++) {
					img[pos] = tmpByteArray[i];
					pos++;
				}
			}

			img[pos] = (byte) 0x00; img[pos+1] = (byte) 0x00;
			img[pos+2] = (byte) 0x00; img[pos+3] = (byte) 0x00; //reserved
			pos+=4;

			// Offset of the pixel data, right after both headers.
			tmpByteArray = convertIntToFixedSizeByteArray(54,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// Size of the info header.
			tmpByteArray = convertIntToFixedSizeByteArray(40,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			tmpByteArray = convertIntToFixedSizeByteArray(width,4);
			if(tmpByteArray == null){
				return null;
			}else{
				for(int i = 0; i < tmpByteArray.length; i++){
					img[pos] = tmpByteArray[i];
					pos++;
				}
			}

			// A positive height means rows are stored bottom-up, which the row loop below relies
			// on.
			tmpByteArray = convertIntToFixedSizeByteArray(height*bytes,4);
			if(tmpByteArray == null){
				return null;
			}else{
				for(int i = 0; i < tmpByteArray.length; i++){
					img[pos] = tmpByteArray[i];
					pos++;
				}
			}

			// One colour plane.
			tmpByteArray = convertIntToFixedSizeByteArray(1,2);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// 24 bits per pixel.
			tmpByteArray = convertIntToFixedSizeByteArray(24,2);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// Compression 0, meaning uncompressed.
			tmpByteArray = convertIntToFixedSizeByteArray(0,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// Pixel data size, including row padding.
			tmpByteArray = convertIntToFixedSizeByteArray(imgByteSize-54,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// 2835 pixels per metre, roughly 72 dpi, horizontally and then vertically.
			tmpByteArray = convertIntToFixedSizeByteArray(2835,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			tmpByteArray = convertIntToFixedSizeByteArray(2835,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// Palette colour count and important colour count are both 0.
			tmpByteArray = convertIntToFixedSizeByteArray(0,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			tmpByteArray = convertIntToFixedSizeByteArray(0,4);
			for(int i = 0; i < tmpByteArray.length; i++){
				img[pos] = tmpByteArray[i];
				pos++;
			}

			// Rows are written from last to first to match the bottom-up order. Each grey value is
			// repeated as B, G and R.
			for(int i = height-1; i >= 0; i--){
				int padding_amount;
				for(int j = 0; j < width; j++){
					img[pos++] = (byte) (buffer[j+i*width]);//B
					img[pos++] = (byte) (buffer[j+i*width]);//G
					img[pos++] = (byte) (buffer[j+i*width]);//R
				}
				padding_amount = padding;
				if(padding_amount > 0){
					while(padding_amount > 0){
						img[pos++] = (byte) (0);
						padding_amount--;
					}
				}
			}
			byteArray = img;
		}
		return byteArray;
	}
}
