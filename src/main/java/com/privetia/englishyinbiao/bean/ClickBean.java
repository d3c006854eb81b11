/*
 * Plain holder for two ints, gridIndex and position, and two strings, yinbiao and data. It has
 * getters and setters and no other logic.
 */
package com.privetia.englishyinbiao.bean;

public class ClickBean {
	private int gridIndex;
	private int position;
	private String yinbiao;
	private String data;

	public int getGridIndex() {
		return gridIndex;
	}

	public void setGridIndex(int gridIndex) {
		this.gridIndex = gridIndex;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getYinbiao() {
		return yinbiao;
	}

	public void setYinbiao(String yinbiao) {
		this.yinbiao = yinbiao;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
