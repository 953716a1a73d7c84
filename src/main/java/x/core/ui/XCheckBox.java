/*
 * An image that shows defaultImageName while unchecked and checkedImageName while checked,
 * starting unchecked.
 */
package x.core.ui;

public class XCheckBox extends XImage{

	public String defaultImageName;
	public String checkedImageName;
	public boolean isChecked;
	
	public XCheckBox(String defaultImageName, String checkedImageName){
		super(defaultImageName);
		this.defaultImageName = defaultImageName;
		this.checkedImageName = checkedImageName;
	}
	
	public boolean isChecked(){
		return this.isChecked;
	}
	
	/**
	 * The flag is stored first, so the shown image always matches isChecked().
	 */
	public void setChecked(boolean isChecked){
		this.isChecked = isChecked;
		if(this.isChecked){
			this.setImageName(this.checkedImageName);
		}
		else{
			this.setImageName(this.defaultImageName);
		}
	}
}
