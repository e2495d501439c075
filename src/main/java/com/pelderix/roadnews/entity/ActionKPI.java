/*
 * Mutable record of one client action's code, name and three time strings, with print() logging
 * the intervals between the times.
 */
package com.pelderix.roadnews.entity;

public class ActionKPI
{
	private String code = "";
	private String action_name = "";
	private String send_time = "";
	private String receive_time = "";
	private String display_time = "";

	public String getAction_name()
	{
		return action_name;
	}

	public void setAction_name(String action_name)
	{
		this.action_name = action_name;
	}

	public String getSend_time()
	{
		return send_time;
	}

	public void setSend_time(String send_time)
	{
		this.send_time = send_time;
	}

	public String getReceive_time()
	{
		return receive_time;
	}

	public void setReceive_time(String receive_time)
	{
		this.receive_time = receive_time;
	}

	public String getDisplay_time()
	{
		return display_time;
	}

	public void setDisplay_time(String display_time)
	{
		this.display_time = display_time;
	}

	public void print()
	{
		// Each time is cut to its first 13 characters and parsed as a long, then receive minus
		// send and display minus receive are printed; send "1000000000000" and receive
		// "1000000000250" give 250. A time shorter than 13 characters, including the empty
		// default, throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		System.out.println("action_name: " + code + "______name:" + action_name
				+ "___send_time:" + send_time + "___receive_time"
				+ receive_time + "___display_time" + display_time
				+ "_____rec-send__"
				+ (Long.parseLong(receive_time.substring(0, 13)) - Long.parseLong(send_time.substring(0, 13)))
				+ "____dis-rec__"
				+ (Long.parseLong(display_time.substring(0, 13)) - Long.parseLong(receive_time.substring(0, 13))));
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

}
