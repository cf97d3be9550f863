/*
 * Sorts barcode results by their position in the frame, with the axis and direction chosen by the
 * frame orientation.
 */
package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

import java.util.Comparator;

final class ResultOrderComparator implements Comparator<Object>
{	
	private int frameOrientation;
	
	public ResultOrderComparator(int frameOrientation) {
		this.frameOrientation = frameOrientation;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		
		BarcodeScanner.MWResult first = (BarcodeScanner.MWResult) o1;
		BarcodeScanner.MWResult second = (BarcodeScanner.MWResult) o2;
		
		// Orientation 1 sorts ascending by p1.y, 2 descending by p4.x, 3 descending by p1.y, and
		// any other value ascending by p4.x. For example, with orientation 0, x values 30 and 50
		// put 30 first.
		switch(frameOrientation) {
			case 1:
				return Float.compare(first.locationPoints.p1.y, second.locationPoints.p1.y);
			case 2:
				return Float.compare(second.locationPoints.p4.x, first.locationPoints.p4.x);
			case 3:
				return Float.compare(second.locationPoints.p1.y, first.locationPoints.p1.y);
			default:
				return Float.compare(first.locationPoints.p4.x, second.locationPoints.p4.x);
		}
	}
}
