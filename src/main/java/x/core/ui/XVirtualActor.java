/*
 * Actor group variant with its own UI type code. Built without a native pointer, it also gets a
 * fixed render order. Everything else comes from XActorGroup.
 */
package x.core.ui;

public class XVirtualActor extends XActorGroup {

	public XVirtualActor(final long jniptr) {
		super(jniptr);
	}

	public XVirtualActor(final long jniptr, final long[] imgJniPtrs, final long[] groupJniPtrs, final String[] imgNames, final boolean onlyDeleteImg) {
		super(jniptr, imgJniPtrs, groupJniPtrs, imgNames, onlyDeleteImg);
	}

	public XVirtualActor() {
		super();
		// Only the no-argument constructor sets a render order; the JNI-pointer constructors leave
		// it to the superclass.
		this.setRenderOrder(50);
	}

	@Override
	public int getUIType() {
		return 40;
	}

	@Override
	public void setInfoFromNative(final String json, final int curLocation, final String curSdcardResPath, final boolean fromUIThread) {
		super.setInfoFromNative(json, curLocation, curSdcardResPath, fromUIThread);
	}
}
