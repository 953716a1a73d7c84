package x.core.ui;

/**
 * The field defaults are radius 2, an arc from -30 to 30 and height 1, but the only constructor
 * overwrites all four.
 */
public class XSubCylinder extends XImage{

	public float radius  = 2.0f; 
	public float beginhorizontal = -30; 
	public float endhorizontal = 30;  
	public float height = 1;

	
	/**
	 * 带纹理的部分圆柱体
	 * 
	 * @param imageName   纹理图片资源文件名
	 * @param radius      半径
	 * @param beginhorizontal       起始角度
	 * @param endhorizontal       结束角度
	 * @param high           底面到顶面的垂直距离
	 */
	public XSubCylinder(String imageName, float radius, float beginhorizontal, float endhorizontal, float high){
		super(imageName);
		this.radius  = radius;
		this.beginhorizontal = beginhorizontal;
		this.endhorizontal = endhorizontal;
		this.height = high;
	}



	@Override
	public int getUIType() {
		return 18;
	}

}
