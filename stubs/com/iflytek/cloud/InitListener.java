/* Stand-in for the iFlytek speech SDK (no registry serves it; it needs native libraries and a cloud account). */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
