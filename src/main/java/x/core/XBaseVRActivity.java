package x.core;

/**
 * A simple activity based on {@link XBaseXRActivity}.
 */
public class XBaseVRActivity extends XBaseXRActivity
{
	
}
