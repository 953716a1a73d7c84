/*
 * Orders VideoPosition entries by ascending getTime(), so sorting puts the earliest time first.
 */
package com.brisato.creator.utils;

import com.brisato.creator.data.HotPotData;

import java.util.Comparator;

public class HotFollowCompare implements Comparator<HotPotData.VideoPosition> {

    @Override
    public int compare(HotPotData.VideoPosition obj1, HotPotData.VideoPosition obj2) {

        // Times 2 and 5 give -1, placing 2 first; equal times give 0.
        if (obj2.getTime() > obj1.getTime()) {
            return -1;
        } else if (obj2.getTime() < obj1.getTime()) {
            return 1;
        } else {
            return 0;
        }

    }
}
