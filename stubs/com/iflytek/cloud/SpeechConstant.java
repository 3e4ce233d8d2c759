/* Stand-in for the iFlytek speech SDK (no registry serves it; it needs native libraries and a cloud account). */
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String ENGINE_TYPE = "engine_type";
	public static final String RESULT_TYPE = "result_type";
	public static final String CLOUD_GRAMMAR = "cloud_grammar";
	public static final String AUDIO_FORMAT = "audio_format";
	public static final String ASR_AUDIO_PATH = "asr_audio_path";
	public static final String TEXT_ENCODING = "text_encoding";
}
