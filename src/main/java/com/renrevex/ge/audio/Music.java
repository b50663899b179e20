package com.renrevex.ge.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every instance stays in the static list until dispose, so pauseAll reaches it.
 */
public class Music {

	private static ArrayList<Music> musics = new ArrayList<Music>();
	
	private MediaPlayer player;
	/**
	 * This starts true because load calls prepare. stop clears it, so the next play prepares
	 * again.
	 */
	private boolean isPrepared = true;

	public Music() {
		player = new MediaPlayer();
		musics.add(this);
	}


	public static void pauseAll() {
		for (Music music : musics) {
			music.pause();
		}
	}

	/**
	 * Load a music file to play, must be called before performing
	 * any other actions.
	 * @param location Location of the file (0 for internal assets, 1 for external)
	 * @param filename Path to the file relative to either the internal
	 * asset directory or the external files root.
	 * @return true if succeeded, an IllegalStateException is thrown otherwise. 
	 */
	public boolean load(int location, String filename) {
		// Location 0 means the assets directory and 1 means the external files root. Any other
		// value throws.
		if (location == 0) {
			try {
				AssetFileDescriptor assetDescriptor = Ge.context.getAssets()
						.openFd(filename);

				try {
					player.setDataSource(assetDescriptor.getFileDescriptor(),
							assetDescriptor.getStartOffset(),
							assetDescriptor.getLength());
				} finally {
					assetDescriptor.close();
				}
				player.prepare();
			} catch (Throwable e) {
				throw new IllegalStateException("Error loading audio file: "
						+ filename
						+ "\nNote: Internal audio files must be placed in the assets directory.", e);
			}
		} else if (location == 1) {
			try {
				player.setDataSource(Ge.files.getExternalFilePath(filename));
				player.prepare();
			} catch (Exception e) {
				throw new IllegalStateException("Error loading audio file: "
						+ filename, e);
			}
		} else {
			throw new IllegalStateException("Invalid file location: " + location);
		}
		return true;
	}

	public void play(boolean loop) {
		player.setLooping(loop);
		// If the player is already playing, only the looping flag changes.
		if (!player.isPlaying()) {
			try {
				if (!isPrepared) {
					player.prepare();
					isPrepared = true;
				}
				player.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		if (isPrepared) {
			// The seek is guarded because seekTo is only allowed on a prepared player.
			player.seekTo(0);
		}
		player.stop();
		isPrepared = false;
	}

	public void setVolume(float volume) {
		player.setVolume(volume, volume);
	}

	public void dispose() {
		// The instance is removed from the list first, so pauseAll never reaches it even if
		// release fails. Afterwards player is null, and any further call throws.
		musics.remove(this);
		try {
			if (player != null) {
				stop();
				player.release();
			}
		} catch (Throwable t) {
			Log.e(Ge.TAG, "Error disposing Music instance");
		} finally {
			player = null;
		}
	}

}
