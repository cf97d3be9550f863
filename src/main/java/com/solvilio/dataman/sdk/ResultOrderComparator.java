package com.solvilio.dataman.sdk;

import com.lormebex.BarcodeScanner;

import java.util.Comparator;

/**
 * Orders results for the frame orientation: 1 by p1.y ascending, 3 by p1.y descending, 2 by p4.x
 * descending, others by p4.x ascending.
 */
final class ResultOrderComparator implements Comparator<Object>
{	
	private int frameOrientation;
	
	public ResultOrderComparator(int frameOrientation) {
		this.frameOrientation = frameOrientation;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		
		// Only MWResult instances may be compared; anything else throws ClassCastException.
		BarcodeScanner.MWResult r1 = (BarcodeScanner.MWResult) o1;
		BarcodeScanner.MWResult r2 = (BarcodeScanner.MWResult) o2;
		
		switch(frameOrientation) {
			case 1:
				return Float.compare(r1.locationPoints.p1.y, r2.locationPoints.p1.y);
			case 2:
				return Float.compare(r2.locationPoints.p4.x, r1.locationPoints.p4.x);
			case 3:
				return Float.compare(r2.locationPoints.p1.y, r1.locationPoints.p1.y);
			default:
				return Float.compare(r1.locationPoints.p4.x, r2.locationPoints.p4.x);
		}
	}
}
