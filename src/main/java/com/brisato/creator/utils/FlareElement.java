/*
 * Plain data holder for one flare image's name, alpha, size and distance.
 */
package com.brisato.creator.utils;

public class FlareElement {

	public String imageName;
	public	float alpha;
	public	float size;
	public	float distance;//相对与初始位置（电影屏幕的位置的距离）
}
