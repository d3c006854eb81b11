/*
 * Result that adds a countPoints value to the inherited code and msg fields.
 */
package com.privetia.englishyinbiao.bean;

public class ChangePointBean extends JsonResultBean {
	private int countPoints;

	public int getCountPoints() {
		return countPoints;
	}

	public void setCountPoints(int countPoints) {
		this.countPoints = countPoints;
	}
}
