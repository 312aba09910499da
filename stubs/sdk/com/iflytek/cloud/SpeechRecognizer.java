/* Stand-in for iFlytek MSC's SpeechRecognizer, as a microphone: there is no microphone nor speech
 * service, so what is "said" is given beforehand in the public static field heard (the start's say
 * command and tests set it). A recording runs from startListening to stopListening:
 *  - startListening(listener) answers ErrorCode.SUCCESS and then, on the main looper, onBeginOfSpeech.
 *  - stopListening() takes heard (and clears it). On the main looper the listener then gets, if heard
 *    held words: onVolumeChanged(15), onEndOfSpeech, onResult(those words as one RecognizerResult,
 *    isLast true); the recording is also written where ASR_AUDIO_PATH says (a short silent 16 kHz WAV).
 *    If heard was empty: onEndOfSpeech, onError(SpeechError 10118, nothing was said).
 *  - cancel() and destroy() end a recording with no further calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SpeechRecognizer {

	// The words the microphone hears next; consumed by the next stopListening().
	public static volatile String heard;

	private static final int NO_SPEECH = 10118;
	private static final int VOLUME = 15;
	private static final int SAMPLE_RATE = 16000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private RecognizerListener mListener;
	private int mSession;

	private SpeechRecognizer() {
	}

	// The recognizer is ready at once; listener.onInit(SUCCESS) follows on the main looper.
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return recognizer;
	}

	// PARAMS with null clears every parameter; a null value removes one.
	public boolean setParameter(String key, String value) {
		if (SpeechConstant.PARAMS.equals(key)) {
			if (value == null) {
				mParams.clear();
			}
			return true;
		}
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		mListener = listener;
		final int session = ++mSession;
		post(session, new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
		final RecognizerListener listener = mListener;
		if (listener == null) {
			return;
		}
		mListener = null;
		final String words = heard;
		heard = null;
		final boolean spoke = !TextUtils.isEmpty(words);
		if (spoke) {
			writeRecording(mParams.get(SpeechConstant.ASR_AUDIO_PATH));
		}
		post(mSession, new Runnable() {
			@Override
			public void run() {
				if (spoke) {
					listener.onVolumeChanged(VOLUME, new byte[0]);
					listener.onEndOfSpeech();
					listener.onResult(new RecognizerResult(resultJson(words)), true);
				} else {
					listener.onEndOfSpeech();
					listener.onError(new SpeechError(NO_SPEECH));
				}
			}
		});
	}

	public void cancel() {
		mListener = null;
		mSession++;
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	// Runs r on the main looper unless that recording was cancelled by then.
	private void post(final int session, final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (session == mSession) {
					r.run();
				}
			}
		});
	}

	private static String resultJson(String words) {
		try {
			JSONObject word = new JSONObject().put("w", words);
			JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// Half a second of silence as 16-bit mono PCM in a WAV file.
	private static void writeRecording(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		int dataSize = SAMPLE_RATE; // 0.5 s * 2 bytes per sample
		byte[] wav = new byte[44 + dataSize];
		putAscii(wav, 0, "RIFF");
		putInt(wav, 4, 36 + dataSize);
		putAscii(wav, 8, "WAVE");
		putAscii(wav, 12, "fmt ");
		putInt(wav, 16, 16);
		putShort(wav, 20, 1);
		putShort(wav, 22, 1);
		putInt(wav, 24, SAMPLE_RATE);
		putInt(wav, 28, SAMPLE_RATE * 2);
		putShort(wav, 32, 2);
		putShort(wav, 34, 16);
		putAscii(wav, 36, "data");
		putInt(wav, 40, dataSize);
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(wav);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			android.util.Log.w("SpeechRecognizer", "cannot write " + path, e);
		}
	}

	private static void putAscii(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}
}
