/*
 * Stores an oriented rectangle frame as three axis vectors (up, front, right) plus a center point,
 * defaulting to the world axes with the center 4 units along negative Z. getDataArray and
 * parseData move all twelve values to and from a flat float array in one fixed layout. The
 * getLocalAxis methods expose right, up and front as local X, Y and Z.
 */
package x.core.ui;

import x.core.util.XVec3;

public class XSpaceRect {

	public float upX = 0.0f;
	public float upY = 1.0f;
	public float upZ = 0.0f;
	public float frontX = 0.0f;
	public float frontY = 0.0f;
	public float frontZ = 1.0f;
	public float rightX = 1.0f;
	public float rightY = 0.0f;
	public float rightZ = 0.0f;


	public float centerPositionX = 0.0f;
	public float centerPositionY = 0.0f;
	public float centerPositionZ = -4.0f;


	public void setUp(float x,float y,float z){
		upX = x;
		upY = y;
		upZ = z;
	}

	/**
	 * Rebuilds only the up vector, from the normalized front and the world Y axis. The right here
	 * is a local temporary: the rightX to rightZ fields are never written, so they may stop
	 * matching the new up and front.
	 */
	public void fixUP(){
		XVec3 f = new XVec3(frontX,frontY,frontZ);
		XVec3 up = new XVec3(0.0f,1.0f,0.0f);
		f = f.normalize();
		up = up.normalize();
		XVec3 right = up.crossProduct(f);
		right = right.normalize();
		up = f.crossProduct(right);
		upX = up.m_X;
		upY = up.m_Y;
		upZ = up.m_Z;
	}


	public float getUpX() {
		return upX;
	}

	public void setUpX(float upX) {
		this.upX = upX;
	}

	public float getUpY() {
		return upY;
	}

	public void setUpY(float upY) {
		this.upY = upY;
	}

	public float getUpZ() {
		return upZ;
	}

	public void setUpZ(float upZ) {
		this.upZ = upZ;
	}

	public float getFrontX() {
		return frontX;
	}

	public void setFront(float x,float y,float z){
		frontX = x;
		frontY = y;
		frontZ = z;
	}

	public void setFrontX(float frontX) {
		this.frontX = frontX;
	}

	public float getFrontY() {
		return frontY;
	}

	public void setFrontY(float frontY) {
		this.frontY = frontY;
	}

	public float getFrontZ() {
		return frontZ;
	}

	public void setFrontZ(float frontZ) {
		this.frontZ = frontZ;
	}



	public void setRight(float x,float y,float z){
		rightX = x;
		rightY = y;
		rightZ = z;
	}

	public float getRightX() {
		return rightX;
	}

	public void setRightX(float rightX) {
		this.rightX = rightX;
	}

	public float getRightY() {
		return rightY;
	}

	public void setRightY(float rightY) {
		this.rightY = rightY;
	}

	public float getRightZ() {
		return rightZ;
	}

	public void setRightZ(float rightZ) {
		this.rightZ = rightZ;
	}

	public float getCenterPositionX() {
		return centerPositionX;
	}

	public void setCenterPositionX(float centerPositionX) {
		this.centerPositionX = centerPositionX;
	}

	public float getCenterPositionY() {
		return centerPositionY;
	}

	public void setCenterPositionY(float centerPositionY) {
		this.centerPositionY = centerPositionY;
	}

	public float getCenterPositionZ() {
		return centerPositionZ;
	}

	public void setCenterPositionZ(float centerPositionZ) {
		this.centerPositionZ = centerPositionZ;
	}

	public void setCenterPosition(float x,float y,float z){
		centerPositionX = x;
		centerPositionY = y;
		centerPositionZ = z;
	}


	/**
	 * The layout is up at 0 to 2, front at 3 to 5, right at 6 to 8 and center at 9 to 11, which
	 * parseData reads back. A null or shorter array returns false untouched, and entries past
	 * index 11 are never written.
	 */
	public boolean getDataArray(float [] ret){
		if(ret != null && ret.length >= 12){
			ret[0] = upX;
			ret[1] = upY;
			ret[2] = upZ;
			ret[3] = frontX;
			ret[4] = frontY;
			ret[5] = frontZ;
			ret[6] = rightX;
			ret[7] = rightY;
			ret[8] = rightZ;
			ret[9] = centerPositionX;
			ret[10] = centerPositionY;
			ret[11] = centerPositionZ;
			return true;
		}
		return false;
	}

	/**
	 * Rejects a null or short array before touching any field, so the frame is never half-updated;
	 * for example, a 9-float array returns false and changes nothing.
	 */
	public boolean parseData(float[] ret){
		if(ret == null || ret.length < 12){
			return false;
		}

		upX = ret[0];
		upY = ret[1];
		upZ = ret[2];
		frontX = ret[3];
		frontY = ret[4];
		frontZ = ret[5];
		rightX = ret[6];
		rightY = ret[7];
		rightZ = ret[8];
		centerPositionX = ret[9];
		centerPositionY = ret[10];
		centerPositionZ = ret[11];

		return true;
	}

	/**
	 * Each call returns a new vector built from the float fields, so changing the vector does not
	 * move the frame.
	 */
	public XVec3 getLocalAxisX(){
		return new XVec3(rightX, rightY, rightZ);
	}

	public XVec3 getLocalAxisY(){
		return new XVec3(upX, upY, upZ);
	}

	public XVec3 getLocalAxisZ(){
		return new XVec3(frontX, frontY, frontZ);
	}

	@Override
	public String toString() {
		return "XSpaceRect{" + "upX=" + upX + ", upY=" + upY + ", upZ=" + upZ
				+ ", frontX=" + frontX + ", frontY=" + frontY + ", frontZ="
				+ frontZ + ", rightX=" + rightX + ", rightY=" + rightY + ", rightZ="
				+ rightZ + ", centerPositionX=" + centerPositionX
				+ ", centerPositionY=" + centerPositionY + ", centerPositionZ="
				+ centerPositionZ + '}';
	}
}
