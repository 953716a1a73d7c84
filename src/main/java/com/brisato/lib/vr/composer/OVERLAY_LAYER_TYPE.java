package com.brisato.lib.vr.composer;

/**
 * Kind of an overlay layer the composer registers with the native engine, sent as its ordinal.
 * The engine defines the kinds; this code names none of them.
 */
public enum OVERLAY_LAYER_TYPE {
}
