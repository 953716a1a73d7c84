/*
 * Holds a list of image-text elements and an optional sphere or cylinder background actor placed
 * in a scene. act passes each frame's delta to every non-null element, and clear cuts the elements
 * off from native memory. Removals and angle updates are forwarded to the XUI singleton. Each
 * background setter removes the other background from the scene before adding its own, so building
 * one replaces the other.
 */
package x.core.ui;

import java.util.ArrayList;

/**
 * 已废弃
 */
@Deprecated
public class XGridView extends XActor
{
	public XSubSphere		sphereBg;
	public XSubCylinder		subCylinder;

	public String						imageName;
	public ArrayList<XOldImageText>	list	= new ArrayList<XOldImageText>();

	public float		radius;
	public XBaseScene	scene;

	public XGridView(
			XBaseScene scene,
			float radius)
	{
		this.scene = scene;
		this.radius = radius;
		this.setRenderOrder(3);
		setEnableActCallback(true);
	}

	@Override
	public boolean act(float delta)
	{
		// Each non-null element acts before this actor itself, and the value returned is only the
		// one from super.act.
		for (XOldImageText element : list)
		{
			if (element != null)
			{
				element.act(delta);
			}
		}

		return super.act(delta);
	}

	public void addImageText(
			XOldImageText element)
	{
		this.list.add(element);
	}

	public void clear()
	{
		for (XOldImageText element : list)
		{
			if (element != null)
			{
				// Elements are cut off from native memory and from their listeners, then dropped
				// from the list.
				element.setJniPointer(0);
				element.setEventListener(null);
				element.setStateListener(null);
				element.setIconListener(null);
				element.clearAction();
			}
		}
		list.clear();
	}

	public String getImageName()
	{
		return imageName;
	}

	public ArrayList<XOldImageText> getImageTextList()
	{
		return list;
	}

	public float getRadius()
	{
		return radius;
	}

	@Override
	public int getUIType()
	{
		return 6;
	}

	public void removeFromGridView(
			XActor actor)
	{
		// Removal runs in three steps: first from the scene when one is set, then from the native
		// grid view through XUI, and last from the local list, which matches by equals.
		if (scene != null)
		{
			scene.removeActor(actor);
		}

		XUI.getInstance().removeActorFromGridView(
				this,
				actor);
		list.remove(actor);
	}

	public void removeSubSphere()
	{
		if (sphereBg != null)
		{
			// Unlike the background setters, this goes through XUI rather than through the scene.
			XUI.getInstance().removeActor(sphereBg);
			sphereBg = null;
		}
	}

	@Override
	public void setAlpha(
			float alpha,
			float duration)
	{
		super.setAlpha(
				alpha,
				duration);
	}

	public void setBackGroundEnabled(
			boolean enabled)
	{

		if (sphereBg != null)
		{
			sphereBg.setEnabled(enabled);
		}

		if (subCylinder != null)
		{
			subCylinder.setEnabled(enabled);
		}
	}

	@Override
	public void setEnabled(
			boolean enabled)
	{
		super.setEnabled(enabled);
	}

	public void setRadius(
			float radius)
	{
		this.radius = radius;
	}

	public void setSubCylinderBackground(
			String texName,
			float sizeX,
			float sizeY,
			float sizeZ,
			float angle)
	{
		// Only the empty string returns early, and any existing sphere or cylinder is then left in
		// place.
		if ("".equals(texName))
		{
			return;
		}

		if (sphereBg != null)
		{
			scene.removeActor(sphereBg);
			sphereBg = null;
		}

		if (subCylinder != null)
		{
			scene.removeActor(subCylinder);
			subCylinder = null;
		}

		if (subCylinder == null)
		{
			subCylinder = new XSubCylinder(
					texName,
					sizeX,
					sizeY,
					sizeZ,
					angle);
			scene.addActor(subCylinder);
		}

	}

	public void setSubSphereBackground(
			String texName,
			float sphereCoveringXAngle,
			float sphereCoveringYAngle,
			float sphereTexXAngle,
			float sphereTexYAngle)
	{
		if (subCylinder != null)
		{
			scene.removeActor(subCylinder);
			subCylinder = null;
		}

		// The name is stored even when it is null; in that case the cylinder is still removed, but
		// the current sphere is kept.
		this.imageName = texName;
		if (texName != null)
		{
			if (sphereBg != null)
			{
				scene.removeActor(sphereBg);
				sphereBg = null;
			}
		}

		if (texName != null && sphereBg == null)
		{
			// The sphere is built 0.5 larger than the view radius, so a radius of 5 gives a sphere
			// of 5.5.
			sphereBg = new XSubSphere(
					texName,
					radius + 0.5f);
			sphereBg.setSphereSize(
					sphereCoveringXAngle,
					sphereCoveringYAngle,
					sphereTexXAngle,
					sphereTexYAngle);
			scene.addActor(sphereBg);
		}
	}

	public void updateImageTextPositionAngle(
			XOldImageText element,
			float hAngle,
			float vAngle)
	{
		if (element == null)
		{
			return;
		}

		// XUI is told about the new angles before the element records them.
		XUI.getInstance().updateImageTextPositionAngle(
				this,
				element,
				hAngle,
				vAngle);
		element.setAngleInGriedView(
				hAngle,
				vAngle);
	}

}
