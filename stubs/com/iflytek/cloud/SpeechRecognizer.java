/*
 * Stand-in for the iFlytek speech SDK's recognizer (no registry serves it; it needs native
 * libraries and a cloud account). buildGrammar really reads the ABNF text (root rule, rules and
 * their alternatives, [optional] and (grouped) parts, $rule references); the microphone is a
 * device, so say(sentence) is what was heard, matched against the grammar of the listening
 * recognizer. Callbacks come on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {

	/** a built grammar: the root rule as a pattern, one capturing group a word */
	private static class Grammar {
		Pattern pattern;
		List<String> words = new ArrayList<String>();
	}

	private static final Map<String, Grammar> grammars = new HashMap<String, Grammar>();
	private static SpeechRecognizer listening;
	private static final Handler main = new Handler(Looper.getMainLooper());

	private final Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		if (initListener != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/**
	 * Every key is stored, but only CLOUD_GRAMMAR is ever read back; engine, result type, audio
	 * and encoding settings change nothing, unlike the SDK, which applies them.
	 */
	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
		String id = null;
		SpeechError error = null;
		try {
			Grammar grammar = compile(grammarContent);
			id = Integer.toHexString(grammarContent.hashCode());
			synchronized (grammars) {
				grammars.put(id, grammar);
			}
		} catch (IllegalArgumentException e) {
			error = new SpeechError(ErrorCode.MSP_ERROR_INVALID_PARA, e.getMessage());
		}
		final String grammarId = id;
		final SpeechError buildError = error;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onBuildFinish(grammarId, buildError);
			}
		});
		return ErrorCode.SUCCESS;
	}

	public int startListening(final RecognizerListener listener) {
		synchronized (grammars) {
			if (!grammars.containsKey(params.get(SpeechConstant.CLOUD_GRAMMAR))) {
				return ErrorCode.MSP_ERROR_INVALID_PARA;
			}
		}
		this.listener = listener;
		listening = this;
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		return ErrorCode.SUCCESS;
	}

	/**
	 * Only drops the recognizer, so a later say() is ignored; the SDK instead stops recording here
	 * and still delivers the result for what was heard.
	 */
	public void stopListening() {
		if (listening == this) {
			listening = null;
		}
	}

	public void cancel() {
		stopListening();
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	/** The microphone: the listening recognizer hears this sentence and answers its listener. */
	public static void say(String sentence) {
		final SpeechRecognizer recognizer = listening;
		if (recognizer == null) {
			return;
		}
		listening = null;
		Grammar grammar;
		synchronized (grammars) {
			grammar = grammars.get(recognizer.params.get(SpeechConstant.CLOUD_GRAMMAR));
		}
		final String result = recognize(grammar, sentence);
		main.post(new Runnable() {
			@Override
			public void run() {
				recognizer.listener.onEndOfSpeech();
				if (result == null) {
					recognizer.listener.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, "no match"));
				} else {
					recognizer.listener.onResult(new RecognizerResult(result), true);
				}
			}
		});
	}

	/** The grammar result JSON (ws / cw / w / sc) for the sentence, or null when nothing matches. */
	private static String recognize(Grammar grammar, String sentence) {
		Matcher m = grammar.pattern.matcher(sentence.replaceAll("\\s+", ""));
		if (!m.matches()) {
			return null;
		}
		try {
			JSONArray ws = new JSONArray();
			for (int g = 1; g <= m.groupCount(); g++) {
				if (m.group(g) != null) {
					// Every word and the whole result get the fixed score 100, where the SDK
					// reports a real confidence.
					JSONObject cw = new JSONObject().put("w", grammar.words.get(g - 1)).put("sc", 100);
					ws.put(new JSONObject().put("bg", m.start(g)).put("cw", new JSONArray().put(cw)));
				}
			}
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).put("sc", 100).toString();
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the ABNF statements; an unusable grammar throws IllegalArgumentException. */
	private static Grammar compile(String abnf) {
		String root = null;
		Map<String, String> rules = new HashMap<String, String>();
		for (String statement : abnf.split(";")) {
			statement = statement.trim();
			if (statement.startsWith("root ")) {
				root = statement.substring(5).trim();
			} else if (statement.startsWith("$") && statement.contains("=")) {
				int eq = statement.indexOf('=');
				rules.put(statement.substring(0, eq).trim(), statement.substring(eq + 1));
			} else if (!(statement.isEmpty() || statement.startsWith("#")
					|| statement.startsWith("language ") || statement.startsWith("mode "))) {
				throw new IllegalArgumentException("unknown statement: " + statement);
			}
		}
		if (root == null) {
			throw new IllegalArgumentException("no root rule");
		}
		Grammar grammar = new Grammar();
		StringBuilder regex = new StringBuilder();
		expand(root, rules, new ArrayList<String>(), grammar.words, regex);
		grammar.pattern = Pattern.compile(regex.toString());
		return grammar;
	}

	/** Appends rule's expansion as a regex: words become capturing groups, in order. */
	private static void expand(String rule, Map<String, String> rules, List<String> path,
			List<String> words, StringBuilder regex) {
		String body = rules.get(rule);
		if (body == null) {
			throw new IllegalArgumentException("rule " + rule + " is not defined");
		}
		if (path.contains(rule)) {
			throw new IllegalArgumentException("rule " + rule + " refers to itself");
		}
		path.add(rule);
		Matcher token = Pattern.compile("\\$[^\\s|\\[\\]()$]+|[|\\[\\]()]|[^\\s|\\[\\]()$]+").matcher(body);
		List<Character> closers = new ArrayList<Character>();
		regex.append("(?:");
		while (token.find()) {
			String t = token.group();
			if (t.equals("|")) {
				regex.append('|');
			} else if (t.equals("[") || t.equals("(")) {
				closers.add(t.equals("[") ? ']' : ')');
				regex.append("(?:");
			} else if (t.equals("]") || t.equals(")")) {
				if (closers.isEmpty() || closers.remove(closers.size() - 1) != t.charAt(0)) {
					throw new IllegalArgumentException("unbalanced " + t + " in rule " + rule);
				}
				regex.append(t.equals("]") ? ")?" : ")");
			} else if (t.startsWith("$")) {
				expand(t, rules, path, words, regex);
			} else {
				words.add(t);
				regex.append('(').append(Pattern.quote(t)).append(')');
			}
		}
		if (!closers.isEmpty()) {
			throw new IllegalArgumentException("unclosed bracket in rule " + rule);
		}
		regex.append(')');
		path.remove(path.size() - 1);
	}
}
