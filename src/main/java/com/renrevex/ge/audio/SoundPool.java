package com.renrevex.ge.audio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a fixed set of players, with one pool thread per player.
 */
public class SoundPool {
	
	private static SoundPool instance;
	
	private final ExecutorService service;
	private final SoundPlayer[] players;
	
	/**
	 * Get an instance of the default sound pool.
	 * @return The default sound pool.
	 */
	public static SoundPool getInstance() {
		// Created with the default settings on first use.
		if(instance == null) {
			instance = new SoundPool();
		}
		return instance;
	}
	
	/**
	 * Construct a new default sound pool. To get an instance
	 * from this sound pool call SoundPool.getInstance() wherever
	 * needed.
	 */
	public SoundPool() {
		// The defaults are 44100 Hz, mono, and up to 16 sounds at once.
		this(44100, true, 16);
	}
	
	/**
	 * Construct a sound pool
	 * @param samplingRate The sampling rate in Hz (i.e 44100 is good)
	 * @param monoChannel True if sound output is mono, false for stereo
	 * @param maxSimultaneous The number of simultaneous sound outputs to
	 * allow
	 */
	public SoundPool(int samplingRate, boolean monoChannel, int maxSimultaneous) {
		// The thread count equals the player count, so every started player gets a thread right
		// away.
		service = Executors.newFixedThreadPool(maxSimultaneous);
		players = new SoundPlayer[maxSimultaneous];	
		for (int i = 0; i < players.length; i++) {
			players[i] = new SoundPlayer(samplingRate, monoChannel);
		}
	}
	
	/**
	 * Play the specified samples. A return value of -1 means no audio thread
	 * was available.
	 * @param samples The samples to output
	 * @param volume The output volume
	 * @return The index of the player used for this sound, -1 means no
	 * player was available!
	 */
	protected long play(short[] samples, float volume) {
		// The first idle player is used, and its index is returned.
		for (int i = 0; i < players.length; i++) {
			SoundPlayer player = players[i];

			if (!player.isPlaying) {
				player.prepare(samples, volume);
				service.execute(player);
				return i;
			}
		}
		// When all players are busy, nothing is played.
		return -1L;
	}
	
	/**
	 * Release the audio tracks and thread pool
	 */
	public void dispose() {
		for (int i = 0; i < players.length; i++) {
			players[i].dispose();
		}
		service.shutdown();
	}

}
