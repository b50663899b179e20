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
	
	/**
	 * @return The index of the player used, -1 when every player is busy
	 */
	public long play(float volume) {
		return soundPool.play(samples, volume);
	}

}
