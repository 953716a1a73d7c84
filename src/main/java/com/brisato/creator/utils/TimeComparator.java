/*
 * Orders NptData newest first, by lastModified when Constants.TAG_ISLOCAL is set and by updateTime
 * otherwise, reading the flag on every compare. Example: lhs 100 and rhs 200 returns 1, so lhs
 * sorts after rhs.
 */
package com.brisato.creator.utils;

import com.brisato.creator.data.NptData;

import java.util.Comparator;

public class TimeComparator implements Comparator<NptData> {
    @Override
    public int compare(NptData lhs, NptData rhs) {
        if (Constants.TAG_ISLOCAL) {
            if (rhs.getLastModified() > lhs.getLastModified()) {
                return 1;
            } else if (rhs.getLastModified() < lhs.getLastModified()) {
                return -1;
            } else {
                return 0;
            }
        } else {
            if (rhs.getUpdateTime() > lhs.getUpdateTime()) {
                return 1;
            } else if (rhs.getUpdateTime() < lhs.getUpdateTime()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
