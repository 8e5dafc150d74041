/*
 * Drives MainActivity under Robolectric: each test gets a fresh activity and the shadow of the
 * last TextToSpeech created, then checks screen text, spoken lines, menu actions and shutdown. The
 * update check is tested by serving a version file from a local WebHost reached through the http
 * proxy properties, then reading the dialog it leaves.
 */
package me.galrafen.knockknock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import example.jokeapps.WebHost;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity main = app.get();
	/**
	 * Read right after setup, so it is the engine the activity just created.
	 */
	ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	TextView answer = main.findViewById(R.id.btnMessage), shown = main.findViewById(R.id.tvMessage);

	String[] knock() {
		// Reports SUCCESS to the engine's listener by hand before clicking, so speech is not
		// dropped as not yet loaded.
		tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		main.findViewById(R.id.btnKnock).performClick();
		return main.JKKnock;
	}

	@Test
	public void startHidesTheAnswer() {
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void tellsAJokeFromKK() {
		String[] joke = knock();
		assertEquals("Knock Knock\n|Who's There?", shown.getText() + "|" + answer.getText());
		// Each KK entry is the three joke parts joined by ~, so the joke must match one whole
		// entry.
		assertTrue(List.of(main.getResources().getStringArray(R.array.KK)).contains(String.join("~", joke)));
		answer.performClick();
		assertEquals("Knock Knock\nWho's there?\n" + joke[0] + "|" + joke[1], shown.getText() + "|" + answer.getText());
		answer.performClick();
		assertTrue((shown.getText() + "").endsWith(joke[0] + "\n" + joke[1] + "\n" + joke[2]));
		assertEquals(View.GONE, answer.getVisibility());
		// Only these three are spoken; "Who's there?" and joke[1] appear on screen only.
		assertEquals(List.of("Knock Knock", joke[0], joke[2]), tts.getSpokenTextList());
	}

	@Test
	public void repeatSaysTheJokeOnceItIsDone() {
		String[] joke = knock();
		// Repeat mid-joke adds nothing to the spoken list; after the punchline it speaks the whole
		// joke, parts joined by ".".
		shadowOf(main).clickMenuItem(R.id.repeat);
		answer.performClick();
		answer.performClick();
		shadowOf(main).clickMenuItem(R.id.repeat);
		assertEquals(List.of("Knock Knock", joke[0], joke[2], "Knock Knock. Who's there. " + String.join(".", joke)), tts.getSpokenTextList());
	}

	@Test
	public void aboutSaysItsLine() {
		knock();
		shadowOf(main).clickMenuItem(R.id.about);
		assertEquals("This nifty app is brought to you by joke apps, dot example.", tts.getLastSpokenText());
	}

	@Test
	public void shareSendsTheAppLine() {
		shadowOf(main).clickMenuItem(R.id.share);
		// The started activity is a chooser carrying the send intent in EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Spoken Knock Knock Jokes App"));
	}

	@Test
	public void destroyShutsTheEngineDown() {
		app.destroy();
		assertTrue(tts.isShutdown());
	}

	/**
	 * Serves version as android/knockknock.txt and proxies plain http to the local server; returns
	 * the latest dialog, or null when none showed.
	 */
	AlertDialog startWithWebVersion(String version) throws Exception {
		File file = new File("target/web/android/knockknock.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), version);
		HttpServer host = WebHost.create(new File("target/web"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + host.getAddress().getPort());
		// The host is bound but not started, so the request waits in its backlog until start.
		Robolectric.buildActivity(MainActivity.class).setup();
		host.start();
		// Gives the background fetch two seconds; idling then runs what it posted to the main
		// thread.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		// Without a proxy host, the leftover port is ignored.
		System.clearProperty("http.proxyHost");
		host.stop(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	Intent press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newerWebVersionOffersTheApk() throws Exception {
		AlertDialog dialog = startWithWebVersion("0.2");
		assertEquals("This version = 0.1\nWeb version = 0.2\n\nWant to update?", shadowOf(dialog).getMessage());
		assertNull(press(dialog, AlertDialog.BUTTON_NEGATIVE));
		// Fresh activity and dialog, since the first was dismissed.
		Intent apk = press(startWithWebVersion("0.2"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW + " https://www.jokeapps.example/android/knockknock.apk", apk.getAction() + " " + apk.getData());
	}

	@Test
	public void sameWebVersionShowsNoDialog() throws Exception {
		// 0.1 equals this version, so no dialog appears.
		assertNull(startWithWebVersion("0.1"));
	}
}
