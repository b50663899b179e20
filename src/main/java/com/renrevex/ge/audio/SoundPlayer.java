package com.renrevex.ge.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SoundPlayer implements Runnable {
	/**
	 * Read by SoundPool to find an idle player. It is set in prepare and cleared at the end of
	 * run, after the track stops, so a sound prepared next is not stopped by this run.
	 */
	public volatile boolean isPlaying;

	private short[] samples;
	private final AudioTrack track;

	public SoundPlayer(int samplingRate, boolean monoChannel) {
		int channelConfig = monoChannel ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO;

		// The buffer is the minimum size for this format. In stream mode, run feeds the samples in
		// chunks.
		int minSize = AudioTrack.getMinBufferSize(samplingRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT);

		track = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT, minSize,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * Initialize the audio tracker for output, must be called before calling
	 * the run method.
	 * 
	 * @param samples The samples/track data to output
	 * @param volume The output volume
	 */
	public void prepare(short[] samples, float volume) {
		// While busy, this call is ignored. isPlaying is set here on the caller's thread, so the
		// pool will not hand out this player again before run starts.
		if (!isPlaying) {
			this.samples = samples;
			track.setStereoVolume(volume, volume);
			isPlaying = true;
			track.play();
		}
	}

	/**
	 * Release the audio track
	 */
	public void dispose() {
		track.release();
	}

	@Override
	public void run() {
		if (isPlaying) {
			int written = 0;

			// Continuously write to the available output audio track buffer
			while (written != samples.length) {
				// write can accept fewer samples than offered, so the loop continues from the
				// count written so far.
				written += track.write(samples, written, samples.length
						- written);
			}
		} else {
			return;
		}
		
		// Stop the AudioTrack once all samples are written
		track.stop();
		isPlaying = false;
	}
}
