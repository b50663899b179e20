/*
 * Tests Music over Robolectric's media player, reading each player's state through Music's private
 * player field. The media info provider has to be set before load so the shadow can prepare the
 * file. A location other than the ones Music knows makes load throw.
 */
package com.renrevex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaPlayer;
import android.os.Environment;

import com.renrevex.ge.audio.Music;
import com.renrevex.ge.files.Files;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

public class MusicTest extends ActivityTest {

	private static ShadowMediaPlayer player(Music music) {
		// Reflection reaches the field by its name, player, so renaming the field breaks these
		// tests.
		return Shadow.extract(ReflectionHelpers.<MediaPlayer>getField(music, "player"));
	}

	@Test
	public void musicLoadsPlaysPausesStopsAndPlaysAgain() {
		// Every file is a second of music the player can open.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		Music music = new Music();
		assertTrue(music.load(0, "music.ogg"));
		music.play(true);
		assertEquals(State.STARTED, player(music).getState());
		Music.pauseAll();
		assertEquals(State.PAUSED, player(music).getState());
		// After a pause and a stop, play has to prepare again before it starts, which the STARTED
		// check below shows it does.
		music.play(false);
		music.stop();
		assertEquals(State.STOPPED, player(music).getState());
		music.play(false);
		assertEquals(State.STARTED, player(music).getState());

		// The activity's pause pauses every music.
		controller.pause();
		assertEquals(State.PAUSED, player(music).getState());
		controller.resume();

		// The shadow is taken before dispose so the released player's END state can still be read.
		ShadowMediaPlayer disposed = player(music);
		music.dispose();
		assertEquals(State.END, disposed.getState());
		// pauseAll after dispose must not fail on the released player.
		Music.pauseAll();
	}

	@Test
	public void musicLoadsFromExternalStorageAndNowhereElse() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Ge.writeFileFromByteArray(Files.LOCATION_EXTERNAL, "song.ogg", new byte[] { 'O', 'g', 'g', 'S' });
		Music music = new Music();
		assertTrue(music.load(1, "song.ogg"));
		assertEquals(State.PREPARED, player(music).getState());
		music.dispose();

		Music nowhere = new Music();
		try {
			// An unknown location throws an IllegalStateException whose message names the
			// location.
			nowhere.load(2, "song.ogg");
			fail();
		} catch (IllegalStateException expected) {
			assertEquals("Invalid file location: 2", expected.getMessage());
		}
		nowhere.dispose();
	}
}
