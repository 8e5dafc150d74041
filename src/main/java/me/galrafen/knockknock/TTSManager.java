/*
 * Wraps an Android TextToSpeech engine: init must run before the other calls, and initQueue speaks
 * only after the engine reports a successful start, otherwise dropping the text.
 */
package me.galrafen.knockknock;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TTSManager {
	private TextToSpeech mTts = null;
	private boolean isLoaded = false;

	public void init(Context context) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				isLoaded = (status == TextToSpeech.SUCCESS);
			}
		});
	}

	public void initQueue(String text) {
		if (isLoaded) {
			// QUEUE_FLUSH discards anything still queued.
			mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}

	public void shutDown() {
		mTts.shutdown();
	}
}
