/*
 * Public static int fields, not final, each set to the number its name spells, from NUMBER_ZERO as
 * 0 to NUMBER_TWELVE as 12; the class has no methods.
 */
package com.brisato.creator.data;

public class VersionData {

    public static int NUMBER_ZERO = 0;
    public static int NUMBER_ONE = 1;
    public static int NUMBER_TWO = 2;
    public static int NUMBER_THREE = 3;
    public static int NUMBER_FOUR = 4;
    public static int NUMBER_FIVE = 5;
    public static int NUMBER_SIX = 6;
    public static int NUMBER_SEVEN = 7;
    public static int NUMBER_EIGHT = 8;
    public static int NUMBER_NINE = 9;
    public static int NUMBER_TEN = 10;
    public static int NUMBER_ELEVEN = 11;
    public static int NUMBER_TWELVE = 12;
}
