/*
 * Turns a grammar recognition result into plain text by reading each ws slot in order. A missing
 * key or malformed JSON is logged and gives an empty string, never partial text.
 */
package com.selsaro.speech;

import com.selsaro.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语法识别结果（ws 词槽数组，每个词槽的 cw 候选词，w 为词，sc 为置信度）为识别文本。
 */
public class JsonParser {

	/** 云端语法识别结果：每个词槽取第一个（最可信的）候选词，依次拼成识别文本 */
	public static String parseGrammarResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only candidate 0 is read. For example, slots [{cw:[{w:A},{w:B}]},{cw:[{w:C}]}]
				// give "AC".
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			Log.e("parseGrammarResult: " + e);
			return "";
		}
		return ret.toString();
	}

	/** 本地语法识别结果与云端同一格式 */
	public static String parseLocalGrammarResult(String json) {
		return parseGrammarResult(json);
	}
}
