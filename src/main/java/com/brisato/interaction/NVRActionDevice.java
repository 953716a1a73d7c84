/*
 * Builds a device record from raw ints, turning the head and controller type numbers into enum
 * constants by ordinal.
 */
package com.brisato.interaction;

public class NVRActionDevice {
    /**
     * headTypeValue must be non-negative and controllerTypeValue in 0..2, because both index
     * values() directly. The field keeps the raw head number while headType gets the fallback: for
     * 20, headTypeValue stays 20 and headType is HEAD_NONE.
     */
    public NVRActionDevice(String name, int id, int state, int pos, int headTypeValue, int controllerTypeValue) {
        this.id = id;
        this.name = name;
        this.pos = pos;
        this.state = state;
        this.headTypeValue = headTypeValue;
        NVRAction.NACTION_HEAD_TYPE[] headTypes;
        if (headTypeValue < NVRAction.NACTION_HEAD_TYPE.values().length) {
            headTypes = NVRAction.NACTION_HEAD_TYPE.values();
        } else {
            // unknown head type values fall back to HEAD_NONE
            headTypes = NVRAction.NACTION_HEAD_TYPE.values();
            headTypeValue = NVRAction.NACTION_HEAD_TYPE.HEAD_NONE.ordinal();
        }

        this.headType = headTypes[headTypeValue];
        this.controllerType = NVRAction.NACTION_CONTROLLER_TYPE.values()[controllerTypeValue];
    }

    public NVRAction.NACTION_CONTROLLER_TYPE controllerType;

    public NVRAction.NACTION_HEAD_TYPE headType;

    public int headTypeValue;

    public int id;

    public String name;

    public int pos;

    public int state;
}
