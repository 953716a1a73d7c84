/*
 * Holds the settings of a video surface shaped as a section of a sphere. These are the part of the
 * texture to show, the texture ID, the center and radius, and the vertical and horizontal angle
 * ranges. The constructor sets them through the same setters callers can use later. getUIType
 * returns the fixed type code 13.
 */
package x.core.ui;

public class XSubSphereVideoPlayer extends XActor {
	public float beginVerAngle;
	public float beginhorAngle;
	public float centerPosX;
	public float centerPosY;
	public float centerPosZ;
	public float endVerAngle;
	public float endhorAngle;
	public float radius;
	/**
	 * Stored as the ordinal of VideoPlayerShowPart, so reordering the enum constants changes what
	 * existing values mean.
	 */
	public int showPartType;
	public int textureID;
	
	/**
	 * Has the same constants, in the same order, as XVideoConfig.VRTextureShowPart, so their
	 * ordinals match.
	 */
	public enum VideoPlayerShowPart {
		VideoPlayerShowPart_All,
		VideoPlayerShowPart_Left, 
		VideoPlayerShowPart_Right,
		VideoPlayerShowPart_Up, 
		VideoPlayerShowPart_Down
	}
	
	/**
	 * The angle arguments run vertical begin and end first, then horizontal, as in setSphereSize.
	 * No value is checked, so a begin angle larger than its end angle is stored as given.
	 */
	public XSubSphereVideoPlayer(VideoPlayerShowPart showType, int texID, float cx, float cy, float cz, float r, float verBegin, float verEnd, float horBegin, float horEnd) {
		showPartType = showType.ordinal();
		textureID = texID;
		centerPosX = cx;
		centerPosY = cy;
		centerPosZ = cz;
		setRadius(r);
		setSphereSize(verBegin, verEnd, horBegin, horEnd);
	}

	public float getBeginVerAngle() {
		return beginVerAngle;
	}

	public float getBeginhorAngle() {
		return beginhorAngle;
	}

	public float getCenterPosX() {
		return centerPosX;
	}

	public float getCenterPosY() {
		return centerPosY;
	}

	public float getCenterPosZ() {
		return centerPosZ;
	}

	public float getEndVerAngle() {
		return endVerAngle;
	}

	public float getEndhorAngle() {
		return endhorAngle;
	}

	public float getRadius() {
		return radius;
	}

	public VideoPlayerShowPart getShowPartType() {
		// The field is public and holds a plain int, so any value outside 0 to 4 makes this lookup
		// throw ArrayIndexOutOfBoundsException.
		return VideoPlayerShowPart.values()[showPartType];
	}

	public int getShowPartTypeInt() {
		return showPartType;
	}

	public void setBeginVerAngle(float beginVerAngle) {
		this.beginVerAngle = beginVerAngle;
	}

	public void setBeginhorAngle(float beginhorAngle) {
		this.beginhorAngle = beginhorAngle;
	}

	public void setCenterPosX(float centerPosX) {
		this.centerPosX = centerPosX;
	}

	public void setCenterPosY(float centerPosY) {
		this.centerPosY = centerPosY;
	}

	public void setCenterPosZ(float centerPosZ) {
		this.centerPosZ = centerPosZ;
	}

	public void setEndVerAngle(float endVerAngle) {
		this.endVerAngle = endVerAngle;
	}

	public void setEndhorAngle(float endhorAngle) {
		this.endhorAngle = endhorAngle;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setShowPartType(VideoPlayerShowPart showType) {
		this.showPartType = showType.ordinal();
	}
	
	/**
	 * The parameter order (vertical, then horizontal) differs from the order of assignment. Each
	 * field is written independently, so the assignment order does not matter.
	 */
	public void setSphereSize(float verBegin, float verEnd, float horBegin, float horEnd) {
		beginhorAngle = horBegin;
		endhorAngle = horEnd;
		beginVerAngle = verBegin;
		endVerAngle = verEnd;
	}

	@Override
	public int getUIType() {
		return 13;
	}
}
