/*
 * Event carrying a user id from its sender to whatever opens that user's home page.
 */
package com.garrevo.app.android.yiyuangou.event;

/**
 * Asks for the home page of the user with this id.
 */
public class UserHomeEvent {
	private String userid;

	public UserHomeEvent(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}
}
