package com.renrevex.ge.audio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric leaves short writes to the native track, which then never accepts a sample: this
 * takes them as a device does, in real time.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) throws InterruptedException {
		Thread.sleep(sizeInShorts * 1000L / track.getSampleRate());
		return sizeInShorts;
	}
}
