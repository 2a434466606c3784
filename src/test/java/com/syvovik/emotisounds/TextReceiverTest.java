/*
 * Feeds SMS broadcasts to the app and checks the results. Sounds for keywords found between
 * asterisks should play one after another. A notification should be posted, shaped by the three
 * settings, and tapping it should reopen the activity on the Play tab. `receive` builds one PDU
 * per message part and idles the looper so the receiver runs. `finishPlaying` advances fake time
 * far enough for queued sounds to finish. Each test starts with no shared list and a fresh player
 * record.
 */
package com.syvovik.emotisounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TextReceiverTest {
	/**
	 * Known keywords inside asterisks, one in other letter case, and one word that matches no
	 * sound, which must be skipped.
	 */
	private static final String MESSAGE = "*hello* how are you *LOL* and *nosuchword*";
	/**
	 * Expected sources in message order; "lol" plays the laugh resource.
	 */
	private static final List<DataSource> HELLO_LOL = Arrays.asList(
			PlayedSounds.sound(R.raw.hello), PlayedSounds.sound(R.raw.laugh));

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Emotisounds.soundList = null;
		PlayedSounds.record();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** A GSM SMS-DELIVER PDU: no SMSC, sender +15550100, UCS-2 text. */
	private static byte[] pdu(String text) {
		// UCS-2 text takes two bytes per character, so "*hello*" gives 14 bytes. That count goes
		// into the header's last byte.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = { 0x00, 0x04, 0x08, (byte) 0x91, 0x51, 0x55, 0x10, 0x00, 0x00, 0x08,
				0x62, 0x21, 0x61, 0x70, 0x00, 0x00, 0x00, (byte) body.length };
		byte[] pdu = Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		return pdu;
	}

	/** One broadcast; a long message comes as several parts. */
	private void receive(String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(parts[i]);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		app.sendBroadcast(sms);
		// Idling the main looper runs the receiver before the test checks anything.
		ShadowLooper.idleMainLooper();
	}

	private void finishPlaying() {
		// Five 200 ms steps move fake time one second, well past two 100 ms sounds played one
		// after another.
		for (int i = 0; i < 5; i++)
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void matchedSoundsPlayInMessageOrderAndANotificationIsPosted() {
		receive(MESSAGE);
		// Right after receipt only the first sound has started; the next begins once it completes.
		assertEquals(HELLO_LOL.subList(0, 1), PlayedSounds.started());
		finishPlaying();
		assertEquals(HELLO_LOL, PlayedSounds.started());
		assertTrue(PlayedSounds.released(R.raw.hello));

		Notification n = notifications().get(0);
		assertEquals("New Emotisound!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MESSAGE, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon_notification, n.icon);
	}

	@Test
	public void disabledSoundsAndMessagesWithoutKeywordsAreSkipped() {
		receive("no keywords here");
		finishPlaying();
		assertEquals(Collections.emptyList(), PlayedSounds.started());

		// A sound is disabled under its keyword as the preference key. With no sound left to play,
		// no notification is posted either.
		prefs.edit().putBoolean("hello", false).commit();
		receive("*hello*");
		finishPlaying();
		assertEquals(Collections.emptyList(), PlayedSounds.started());
		assertTrue(notifications().isEmpty());

		receive(MESSAGE);
		finishPlaying();
		// In the same message, only the still enabled "lol" plays.
		assertEquals(HELLO_LOL.subList(1, 2), PlayedSounds.started());
	}

	@Test
	public void keywordsInALaterPartPlayAndASoundThatCannotLoadIsSkipped() {
		// Laugh cannot load, so "*lol*" starts nothing. The later two-part message shows that a
		// keyword in the second part still plays.
		ShadowMediaPlayer.addException(PlayedSounds.sound(R.raw.laugh), new IOException());
		receive("*lol*");
		receive("Part one. ", "*hello*");
		assertEquals(HELLO_LOL.subList(0, 1), PlayedSounds.started());
		// The notification text holds the message's last part only, not the whole joined text.
		assertEquals("*hello*",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void soundsPlayAtTheChosenStreamsVolume() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music is muted and alarm is at its maximum. The default stream gives volume 0, and after
		// choosing "Alarm" the volume is 1.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		receive("*hello*");
		assertEquals(0f, PlayedSounds.lastVolume(), 0.001f);

		prefs.edit().putString("volume", "Alarm").commit();
		receive("*hello*");
		assertEquals(1f, PlayedSounds.lastVolume(), 0.001f);
	}

	@Test
	public void settingsMuteSoundsHideOrDarkenTheNotification() {
		// The master switch stops all sounds and the notification.
		prefs.edit().putBoolean("masterSound", true).commit();
		receive(MESSAGE);
		finishPlaying();
		assertEquals(Collections.emptyList(), PlayedSounds.started());
		assertTrue(notifications().isEmpty());

		// Here sounds still play but no notification is posted.
		prefs.edit().putBoolean("masterSound", false).putBoolean("disable_notifications", true).commit();
		receive(MESSAGE);
		assertEquals(HELLO_LOL.subList(0, 1), PlayedSounds.started());
		assertTrue(notifications().isEmpty());

		// The black icon setting changes only the notification's icon.
		prefs.edit().putBoolean("disable_notifications", false).putBoolean("use_black_icon", true).commit();
		receive(MESSAGE);
		assertEquals(R.drawable.icon_notification_black, notifications().get(0).icon);
	}

	@Test
	public void tappingTheNotificationShowsTheMessageAndReplaysItsSounds() {
		receive(MESSAGE);
		finishPlaying();
		// The saved intent is what the activity would get if the user tapped the notification.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

		// Clearing the list and the recorder mimics opening the app anew, so only sounds started
		// by the Play tab are counted.
		Emotisounds.soundList = null;
		PlayedSounds.record();
		Emotisounds activity = Robolectric.buildActivity(Emotisounds.class, tap).setup().get();
		assertEquals("Play", activity.getSupportActionBar().getSelectedTab().getText());
		assertEquals(MESSAGE, ((TextView) activity.findViewById(R.id.fragment_message)).getText().toString());

		// The play button must replay the same keywords, in message order.
		activity.findViewById(R.id.fragment_play).performClick();
		finishPlaying();
		assertEquals(HELLO_LOL, PlayedSounds.started());
	}
}
