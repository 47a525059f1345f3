/*
 * Stand-in for the recognition engine's dictation recogniser. It reads the 16-bit little-endian mono PCM
 * file named by "asr_source_path" (at "sample_rate", 16000 unless set) off the main thread and answers on
 * the main looper: every 20 ms frame whose RMS level reaches SPEECH_RMS is voice, each run of voice frames
 * is one word, written as the run's pitch from its zero crossings ("440Hz"). Each word comes as one result
 * in the engine's JSON shape ({"sn","ls","bg","ed","ws":[{"bg","cw":[{"sc","w"}]}]}), the last with
 * isLast. A missing or empty file, or one with no voice, ends in onError.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
	static final int SPEECH_RMS = 500;
	private static SpeechRecognizer recognizer;
	private final Map<String, String> params = new HashMap<String, String>();
	private volatile boolean listening;
	private int session;

	public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		if (recognizer == null) {
			recognizer = new SpeechRecognizer();
		}
		if (listener != null) {
			listener.onInit(SpeechUtility.utility == null ? 21001 : 0);
		}
		return recognizer;
	}

	public static SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public boolean isListening() {
		return listening;
	}

	public int startListening(final RecognizerListener listener) {
		if (listening) {
			return 20017;
		}
		listening = true;
		final int id = ++session;
		final String path = params.get("asr_source_path");
		final Handler main = new Handler(Looper.getMainLooper());
		final int rate = params.containsKey("sample_rate") ? Integer.parseInt(params.get("sample_rate")) : 16000;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Integer> volumes = new ArrayList<Integer>();
				final List<String> words = new ArrayList<String>();
				SpeechError error = null;
				try {
					byte[] pcm = path == null ? new byte[0] : Files.readAllBytes(new File(path).toPath());
					if (pcm.length == 0) {
						error = new SpeechError(20006, "empty audio file");
					} else {
						recognize(pcm, rate, volumes, words);
						if (words.isEmpty()) {
							error = new SpeechError(10118, "no speech found");
						}
					}
				} catch (IOException e) {
					error = new SpeechError(20006, "cannot read audio file " + path);
				}
				final SpeechError failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (id != session || !listening) {
							return;
						}
						listening = false;
						deliver(listener, volumes, words, failure);
					}
				});
			}
		}).start();
		return 0;
	}

	/** The audio comes from the file, which is read whole: there is no recording to stop. */
	public void stopListening() {
	}

	public void cancel() {
		listening = false;
	}

	public boolean destroy() {
		cancel();
		synchronized (SpeechRecognizer.class) {
			recognizer = null;
		}
		return true;
	}

	private static void recognize(byte[] pcm, int rate, List<Integer> volumes, List<String> words) {
		short[] samples = new short[pcm.length / 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		int n = rate / 50;
		long runCrossings = 0;
		int runFrames = 0;
		for (int start = 0; start + n <= samples.length; start += n) {
			long sum = 0;
			int crossings = 0;
			for (int i = start; i < start + n; i++) {
				sum += (long) samples[i] * samples[i];
				if (i > start && (samples[i - 1] < 0) != (samples[i] < 0)) {
					crossings++;
				}
			}
			int rms = (int) Math.sqrt(sum / (double) n);
			volumes.add(Math.min(30, rms / 1000));
			if (rms >= SPEECH_RMS) {
				runCrossings += crossings;
				runFrames++;
			}
			if (runFrames > 0 && (rms < SPEECH_RMS || start + 2 * n > samples.length)) {
				long hz = Math.round(runCrossings * rate / (2.0 * (n - 1) * runFrames) / 10) * 10;
				words.add(hz + "Hz");
				runCrossings = 0;
				runFrames = 0;
			}
		}
	}

	private static void deliver(RecognizerListener listener, List<Integer> volumes, List<String> words, SpeechError error) {
		listener.onBeginOfSpeech();
		for (int volume : volumes) {
			listener.onVolumeChanged(volume);
		}
		listener.onEndOfSpeech();
		if (error != null) {
			listener.onError(error);
			return;
		}
		try {
			for (int i = 0; i < words.size(); i++) {
				JSONObject cw = new JSONObject().put("sc", 0).put("w", (i > 0 ? " " : "") + words.get(i));
				JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw));
				boolean last = i == words.size() - 1;
				JSONObject result = new JSONObject().put("sn", i + 1).put("ls", last).put("bg", 0).put("ed", 0)
						.put("ws", new JSONArray().put(ws));
				listener.onResult(new RecognizerResult(result.toString()), last);
			}
		} catch (JSONException e) {
			listener.onError(new SpeechError(20999, e.getMessage()));
		}
	}
}
