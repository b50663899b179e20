package com.renrevex.ge.audio;

/**
 * Plays through the shared SoundPool. If every player is busy, the sound is dropped.
 */
public class Sound {

	private final short[] samples;
	private final SoundPool soundPool;
	
	public Sound(short[] samples) {
		this.samples = samples;
		soundPool = SoundPool.getInstance();
	}
	
	public void play(float volume) {
		soundPool.play(samples, volume);
	}

}
