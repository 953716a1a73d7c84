/*
 * Orders NptData by sort letter, placing @ before all others and # after all others. The remaining
 * letters compare as strings, so @ < A < Z < #.
 */
package com.brisato.creator.utils;

import com.brisato.creator.data.NptData;

import java.util.Comparator;

public class PinyinComparator implements Comparator<NptData> {

	@Override
	public int compare(NptData o1, NptData o2) {

		if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0;
			} else if (o1.getSortLetter().equals("@")
					|| o2.getSortLetter().equals("#")) {
				return -1;
			} else if (o1.getSortLetter().equals("#")
					|| o2.getSortLetter().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		
		}

}
