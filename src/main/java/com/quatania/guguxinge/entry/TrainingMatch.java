/*
 * Extends Match with the take-off and homing coordinates of a training flight, a flag for whether
 * the release point's coordinates are set, and a start-location code.
 */
package com.quatania.guguxinge.entry;

public class TrainingMatch extends Match{

	//long
	private float startlongitude;//起飞-经度
	//lat
	private float startlatitude;//起飞-纬度
	//long
	private float endlongitude;//归巢-经度
	//lat
	private float endlatitude;//归巢-纬度
	
	/**
	 * Per the getter's comment, 0 means no coordinates were set and 1 means they were. An unset
	 * float field reads 0.0, so check this flag before trusting a zero coordinate.
	 */
	private int iscoordinatesetted;

	private String startlocation;

	/**
	 * 起飞-经度
	 *
	 * @return
	 */
	public float getStartlongitude() {
		return startlongitude;
	}

	public void setStartlongitude(float startlongitude) {
		this.startlongitude = startlongitude;
	}

	/**
	 * 起飞-纬度
	 *
	 * @return
	 */
	public float getStartlatitude() {
		return startlatitude;
	}

	public void setStartlatitude(float startlatitude) {
		this.startlatitude = startlatitude;
	}

	/**
	 * 归巢-经度
	 *
	 * @return
	 */
	public float getEndlongitude() {
		return endlongitude;
	}

	public void setEndlongitude(float endlongitude) {
		this.endlongitude = endlongitude;
	}

	/**
	 * 归巢-纬度
	 *
	 * @return
	 */
	public float getEndlatitude() {
		return endlatitude;
	}

	public void setEndlatitude(float endlatitude) {
		this.endlatitude = endlatitude;
	}

	/**
	 * 0，表示未设置对应放飞点的经纬度；1，表示已设置对应放飞点的经纬度
	 *
	 * @return
	 */
	public int getIscoordinatesetted() {
		return iscoordinatesetted;
	}

	public void setIscoordinatesetted(int iscoordinatesetted) {
		this.iscoordinatesetted = iscoordinatesetted;
	}

	/**
	 * 起飞点城市区域编码
	 * @return
	 */
	public String getStartlocation() {
		return startlocation;
	}

	public void setStartlocation(String startlocation) {
		this.startlocation = startlocation;
	}

}
