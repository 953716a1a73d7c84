/*
 * Collects candidate points that the zxing decoder reports through foundPossibleResultPoint. They
 * go into a list that is trimmed whenever it grows past MAX_RESULT_POINTS.
 */
package com.google.zxing.client.android;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderResultPointCallbackProxy implements ResultPointCallback {

	public static final int MAX_RESULT_POINTS = 20;

	public List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);

	public void addPossibleResultPoint(ResultPoint point) {
		List<ResultPoint> points = possibleResultPoints;
		// Locks on the list itself, so code that reads it must synchronize on the same list.
		synchronized (points) {
			points.add(point);
			int size = points.size();
			// At 21 points, the first 21 - 10 = 11 oldest are cleared, leaving the 10 newest.
			if (size > MAX_RESULT_POINTS) {
				// trim it
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {

		addPossibleResultPoint(point);
	}
}
