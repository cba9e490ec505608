/*
 * Holds one result record of six fields, two of them an error code and message, each read and set
 * through a plain getter and setter pair with no checks or conversion.
 */
package com.valrenia.www.model;

public class AssistanceResult {
	private int 	err_code;
	private String 	err_msg;
	private int 	gain_coin;
	/**
	 * Typed as Object, so callers must cast or inspect whatever value was stored, and a wrong cast
	 * fails only at run time.
	 */
	private Object 	assistance_sn;
	private int 	running_days;
	private int 	is_receive_gift;

	public int getIs_receive_gift() {
		return is_receive_gift;
	}

	public void setIs_receive_gift(int is_receive_gift) {
		this.is_receive_gift = is_receive_gift;
	}

	public int getRunning_days() {
		return running_days;
	}

	public void setRunning_days(int running_days) {
		this.running_days = running_days;
	}

	public Object getAssistance_sn() {
		return assistance_sn;
	}

	public void setAssistance_sn(Object assistance_sn) {
		this.assistance_sn = assistance_sn;
	}

	public int getGain_coin() {
		return gain_coin;
	}

	public void setGain_coin(int gain_coin) {
		this.gain_coin = gain_coin;
	}

	public int getErr_code() {
		return err_code;
	}

	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}
}
