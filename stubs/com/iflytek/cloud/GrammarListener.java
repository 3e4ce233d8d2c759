/* Stand-in for the iFlytek speech SDK (no registry serves it; it needs native libraries and a cloud account). */
package com.iflytek.cloud;

public interface GrammarListener {
	void onBuildFinish(String grammarId, SpeechError error);
}
