/* Stand-in for the iFlytek speech SDK (no registry serves it; it needs native libraries and a cloud account). */
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** an invalid parameter: no usable grammar id, or a grammar that can't be built */
	public static final int MSP_ERROR_INVALID_PARA = 10106;
	/** what was said matches nothing in the grammar */
	public static final int ERROR_NO_MATCH = 20005;
}
