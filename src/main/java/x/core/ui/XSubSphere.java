/*
 * Describes a textured partial sphere by its radius and its vertical and horizontal angle ranges.
 * These values are stored only in plain fields, and updateTexture is the only method here that
 * calls invalidate.
 */
package x.core.ui;

import android.text.TextUtils;

public class XSubSphere extends XImage{
	public float beginVerAngle;
	public float endVerAngle;
	public float beginhorAngle;
	public float endhorAngle;
	public float radius;
	
	public XSubSphere(String imageName,float radius){
		super(imageName);
		setRadius(radius);
	}
	
	
	public float getBeginVerAngle() {
		return beginVerAngle;
	}
	public void setBeginVerAngle(float beginVerAngle) {
		this.beginVerAngle = beginVerAngle;
	}
	public float getBeginhorAngle() {
		return beginhorAngle;
	}
	public void setBeginhorAngle(float beginhorAngle) {
		this.beginhorAngle = beginhorAngle;
	}
	public float getEndVerAngle() {
		return endVerAngle;
	}
	public void setEndVerAngle(float endVerAngle) {
		this.endVerAngle = endVerAngle;
	}
	public float getEndhorAngle() {
		return endhorAngle;
	}
	public void setEndhorAngle(float endhorAngle) {
		this.endhorAngle = endhorAngle;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	/**
	 * The arguments are vertical begin/end first, then horizontal begin/end; the order differs
	 * from the field layout, so callers must match the parameter order.
	 */
	public void setSphereSize(float beginvertical,float endvertical,float beginhorizontal,float endhorizontal){
		this.beginhorAngle = beginhorizontal;
		this.endhorAngle = endhorizontal;
		this.beginVerAngle = beginvertical;
		this.endVerAngle = endvertical;
	}


	@Override
	public int getUIType() {
		return 7;
	}


	/**
	 * TextUtils.equals accepts nulls, and invalidate(100) runs only when the name actually
	 * changes.
	 */
	public void updateTexture(String fileName) {
		if(!TextUtils.equals(imageName, fileName)) {
			imageName = fileName;
			invalidate(100);
		}
	}
	
	
	
}
