/*
 * Value object pairing an API answer's code and message with its raw JSON; the references are
 * final, though the JSONObject itself can still be changed.
 */
package com.tms.sdk.bean;

import org.json.JSONObject;

/**
 * A TMS API answer: its code ("000" on success), message and payload.
 */
public class APIResult {
	public final String code;
	public final String msg;
	public final JSONObject json;

	public APIResult(String code, String msg, JSONObject json) {
		this.code = code;
		this.msg = msg;
		this.json = json;
	}

	@Override
	public String toString() {
		return "APIResult{code=" + code + ", msg=" + msg + ", json=" + json + "}";
	}
}
