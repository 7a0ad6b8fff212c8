/*
 * Bound service that plays one audio track at a time through a single MediaPlayer and reports
 * progress to a listener that the bound activity sets. A client binds, gets the instance from
 * MusicBinder.getService, sets listener, then calls playUrlAudio. That call resets the player,
 * picks a cached local file if one exists, and prepares asynchronously. onPrepared starts
 * playback, and onCompletion resets the player and reports playFinish. pausePlayer and go pause
 * and resume, and unbinding stops and releases the player.
 */
package com.norbelor.sixmins.models;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;

public class AudioService extends Service implements 
MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, 
MediaPlayer.OnCompletionListener {
	/**
	 * Created once in onCreate and reused for every track by calling reset() before each new data
	 * source.
	 */
	public MediaPlayer player;
	public int audioPosn;
	
	private final IBinder musicBind = new MusicBinder();
	public AudioServiceListener listener;
	
	/**
	 * Call order seen by the activity: showloading before preparing, then hideloading and
	 * updateInfo once prepared, and playFinish on completion, on error or on cancel.
	 */
	public abstract static class AudioServiceListener {
		//implemented by the activity
		public abstract void updateInfo();
		public abstract void playFinish();
		public abstract void showloading();
		public abstract void hideloading();
	}

	public AudioService()  {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioPosn		= 0;
		player			= new MediaPlayer();
		initMusicPlayer();
	}

	public void initMusicPlayer() {
		// The partial wake lock keeps the CPU running during playback while the screen is off,
		// which needs the WAKE_LOCK permission.
		player.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	public class MusicBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if(player != null) {
			player.stop();
			player.release();
		}
		
		return false;
	}

	/**
	 * Reset comes first because setDataSource is only allowed on an idle player. An empty url
	 * stops after the reset, which is how cancelPlayer stops playback.
	 */
	public void playUrlAudio(String url, String id) {
		try {
			if ( player != null )
				player.reset();
			
			if ( url.length() == 0 )
				return;
			String uri = url;
			// Prefers a cached copy named after the id: for id "42" it plays sixmins/42.mp3 under
			// external storage if that file exists, or under the app's files dir when the external
			// directory is missing, otherwise the url.
			if( Environment.getExternalStorageDirectory().exists() ) {				
				File file = new File(Environment.getExternalStorageDirectory() + "/sixmins/" +  id +".mp3");
				if(file.exists())
					uri = file.getPath();
			}else{
				File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/sixmins/" + id +".mp3");
				if(file.exists())
					uri = file.getPath();
			}
			
			if ( listener != null )
				listener.showloading();
			if ( player != null ) {
				player.setDataSource(uri);				
				player.prepareAsync();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// as for a stream error: reset the player and report playFinish
			onCompletion(player);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		try {
			if ( player != null)
				player.reset();
			if ( listener != null )
				listener.playFinish();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returning false makes MediaPlayer call onCompletion after an error, so the listener still
	 * gets playFinish.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		try {
			if ( listener != null )
				listener.hideloading();
			mp.start();
			
			if ( listener != null )
				listener.updateInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes a track paused by pausePlayer. It does not prepare a new one.
	 */
	public void go() {
		try {
			if ( player != null )
				player.start();
			if ( listener != null )
				listener.updateInfo();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * playUrlAudio with an empty url only resets the player, so this stops playback and then
	 * reports playFinish.
	 */
	public void cancelPlayer(){
		try {
			playUrlAudio("", "");
			if ( listener != null )
				listener.playFinish();	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 instead of throwing when the player rejects the query in its current state, and
	 * likewise for getDur.
	 */
	public int getPosn() {
		try {
			return player.getCurrentPosition();
		} catch ( Exception e ) {
			return 0;
		}
	}

	public int getDur() {
		try {
			return player.getDuration();
		} catch ( Exception e ) {
			return 0;
		}
		
	}
	
	public boolean isPlaying() {
		try {
			if ( player == null ) {
				return false;
			}
			return player.isPlaying();
		} catch ( Exception e ) {
			e.printStackTrace();
			return false;
		}
	}

	public void pausePlayer() {
		try {
			if (player != null
					) {
				player.pause();
			}
			if ( listener != null )
				listener.updateInfo();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
	}

}
