package com.cytetra.djmusic.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import java.io.IOException;

// A deck's player: a MediaPlayer whose tempo is kept while it is paused and applied when it starts
public class AudioPlayer
{
	public interface OnCompletionListener
	{
		void onCompletion(AudioPlayer player);
	}
	
	private final MediaPlayer player = new MediaPlayer();
	/**
	 * The speed start() applies; 1.0 plays at normal speed, and it stays until setTempo() changes
	 * it.
	 */
	private float tempo = 1.0f;
	
	public void setOnCompletionListener(final OnCompletionListener listener)
	{
		this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Passes this wrapper, not the MediaPlayer, so listeners can compare it with their
				// own decks.
				listener.onCompletion(AudioPlayer.this);
			}
		});
	}
	
	public void setDataSource(Context context, Uri uri) throws IOException
	{
		this.player.setDataSource(context, uri);
	}
	
	public void prepare() throws IOException
	{
		this.player.prepare();
	}
	
	public void start()
	{
		this.player.start();
		// Every start reapplies the kept tempo, so a tempo chosen while paused takes effect here
		// and not before.
		this.player.setPlaybackParams(new PlaybackParams().setSpeed(this.tempo));
	}
	
	public void pause()
	{
		this.player.pause();
	}
	
	public boolean isPlaying()
	{
		return this.player.isPlaying();
	}
	
	public void seekTo(int position)
	{
		this.player.seekTo(position);
	}
	
	public int getDuration()
	{
		return this.player.getDuration();
	}
	
	public int getCurrentPosition()
	{
		return this.player.getCurrentPosition();
	}
	
	public int getAudioSessionId()
	{
		return this.player.getAudioSessionId();
	}
	
	public void release()
	{
		this.player.release();
	}
	
	// A speed set on a paused MediaPlayer would start it, so a paused deck keeps it for start()
	public void setTempo(float tempo)
	{
		this.tempo = tempo;
		if (this.player.isPlaying()) this.player.setPlaybackParams(new PlaybackParams().setSpeed(tempo));
	}
}
