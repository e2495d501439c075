/*
 * Public-field record of an action's code, name and time strings; the constructor sets code and
 * name, and the times keep their defaults.
 */
package com.pelderix.roadnews.entity;

public class KPIAction
{
	public String code = "";
	public String action_name = "";
	public String send_time = "0";
	public String receive_time = "-1";
	public String display_time = "-2";

	public KPIAction(String code, String action_name)
	{
		this.code = code;
		this.action_name = action_name;
	}
}
