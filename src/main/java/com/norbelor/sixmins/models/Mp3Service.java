/*
 * Bound service that plays one audio link at a time through a single MediaPlayer. playUrlAudio
 * resets the player and prepares it asynchronously; onPrepared then starts playback, and
 * onCompletion resets the player and reports playFinish. The bound client sets listener to receive
 * loading, update and finish callbacks, and each callback is skipped while it is null. Unbinding
 * stops and releases the player, after which this service instance cannot play again.
 */
package com.norbelor.sixmins.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class Mp3Service extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {
	public MediaPlayer player;
	public int audioPosn;
	/**
	 * Returned by onBind so a client can reach the service through getService.
	 */
	private final IBinder musicBind = new MusicBinder();
	public Mp3ServiceListener listener;

	@Override
	public void onCreate() {
		// create the service
		super.onCreate();
		// initialize position
		audioPosn = 0;

		// create player
		player = new MediaPlayer();

		initMusicPlayer();

	}

	/**
	 * A partial wake lock keeps the CPU running during playback with the screen off; this needs
	 * the WAKE_LOCK permission.
	 */
	public void initMusicPlayer() {
		player.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		player.stop();
		player.release();
		return false;
	}

	/**
	 * Playback starts in onPrepared after asynchronous preparation finishes. Any exception here,
	 * including a null link, is handled as a finished play: the player is reset and playFinish
	 * reported.
	 */
	public void playUrlAudio(String link) {
		try {
			player.reset();
			// an empty link only resets the player
			if (link.length() == 0)
				return;
			if (listener != null)
				listener.showloading();
			player.setDataSource(link);
			player.prepareAsync();
		} catch (Exception ex) {
			onCompletion(player);
		}

	}

	public class MusicBinder extends Binder {
		public Mp3Service getService() {
			return Mp3Service.this;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			player.reset();
			if (listener != null)
				listener.playFinish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			if (listener != null)
				listener.hideloading();
			mp.start();
			if (listener != null)
				listener.updateInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static abstract class Mp3ServiceListener {
		public abstract void playFinish();

		public abstract void updateInfo();

		public abstract void showloading();

		public abstract void hideloading();
	}

	/**
	 * Resumes after pausePlayer; an exception from a player in the wrong state is printed, not
	 * thrown.
	 */
	public void go() {
		try {
			player.start();
			if (listener != null)
				listener.updateInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The empty link only resets the player, then the listener gets playFinish.
	 */
	public void cancelPlayer() {
		try {
			this.playUrlAudio("");
			if (listener != null)
				listener.playFinish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getPosn() {
		return player.getCurrentPosition();
	}

	public int getDur() {
		return player.getDuration();
	}

	public boolean isPlaying() {
		try {
			if (player == null)
				return false;
			return player.isPlaying();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void pausePlayer() {
		try {
			player.pause();
			if (listener != null)
				listener.updateInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
	}

}
