/*
 * Pairs a flag saying whether something is within the range with the range value itself.
 */
package com.quatania.guguxinge.entry;

public class XunfangRange {



	//是否在巡放范围内
	private boolean isXunfangRange  ;

	//巡放范围
	private int xunfangRange ;

	public boolean isXunfangRange() {
		return isXunfangRange;
	}

	/**
	 * Overloaded with setXunfangRange(int). Passing a boolean picks this version, which sets the
	 * flag, not the range value.
	 */
	public void setXunfangRange(boolean xunfangRange) {
		isXunfangRange = xunfangRange;
	}

	public int getXunfangRange() {
		return xunfangRange;
	}

	public void setXunfangRange(int xunfangRange) {
		this.xunfangRange = xunfangRange;
	}
}
