/*
 * Result that adds a username and a points count to the inherited code and msg fields.
 */
package com.privetia.englishyinbiao.bean;

public class UserBean extends JsonResultBean {
	private String username;
	private int points;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
}
