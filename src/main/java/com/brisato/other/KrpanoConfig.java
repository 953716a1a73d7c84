/*
 * Holds viewer display parameters (screen size, field of view, eye separation, distortion, colour
 * aberration correction, vignette and overlap) as public fields, and print writes them as one
 * debug log message.
 */
package com.brisato.other;

import com.brisato.lib.vr.BrisatoVR;

public class KrpanoConfig {
	public float screenSize;
	public float fov;
	public float ipd;
	public float distortion;
	public float caCorrection;
	public int vignette;
	public int overlap;
	public String distortion2;
	/**
	 * Each value goes on its own line; ipd and fov are written without labels, in that order after
	 * the screen size.
	 */
	public void print(){
		StringBuffer buffer = new StringBuffer();
		buffer = buffer.append("").append("screen size ").append(screenSize).append("\n");
		buffer = buffer.append("").append(ipd).append("\n");
		buffer = buffer.append("").append(fov).append("\n");
		buffer = buffer.append("").append("distortion ").append(distortion).append("\n");
		buffer = buffer.append("").append("distortion2 ").append(distortion2).append("\n");

		buffer = buffer.append("").append("caCorrection ").append(caCorrection).append("\n");
		buffer = buffer.append("").append("vignette ").append(vignette).append("\n");
		buffer = buffer.append("").append("overlap ").append(overlap).append("\n");

		BrisatoVR.logDebug(buffer.toString());
	}
}
