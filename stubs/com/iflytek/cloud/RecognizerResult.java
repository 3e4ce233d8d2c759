/* Stand-in for the iFlytek speech SDK (no registry serves it; it needs native libraries and a cloud account). */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
