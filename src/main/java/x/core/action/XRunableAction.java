/*
 * Runs its runnable on the first act call and reports completion at once, ignoring duration,
 * actor, begin and update.
 */
package x.core.action;

/** RunableAction is used to call a run() method of a {@link Runnable} object
 *  when being invoked {@link #act(float)}.<br> It is useful when these
 *  arbitrary algorithms of a game are required to wrapped into an action,
 *  i.e.{@link XSequenceAction},and performed in a action sequences<br>
 */
@Deprecated
public class XRunableAction extends XBaseAction {
	
	public Runnable runnable;
	public boolean ran;

	public XRunableAction (Runnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public boolean act (float delta) {
		// The ran flag stops the runnable from running again until restart.
		if (!ran) {ran = true;runnable.run();}
		return true;
	}
	
	@Override
	public void restart () {
		// Clearing ran lets a restarted sequence run the runnable again.
		ran = false;
		super.restart();
	}

	@Override
	public void update(float delta) {
		
	}
}
