/*
 * Runs a two-deck mixer screen. Each deck plays a song picked from audio files found on external
 * storage and has its own position bar, tempo slider, five-band equalizer and spinning disc, while
 * twelve pad buttons fire short bundled samples. onCreate starts a background scan that fills
 * songs, then binds views, wires listeners and sizes views to the screen; bindViews has to run
 * before the listeners are attached because it fills the fields they use. Picking a song builds a
 * fresh AudioPlayer and Equalizer for that deck and starts a self-reposting handler loop that
 * mirrors the playback position into the bar and time text. Each deck's disc animator doubles as
 * its play state, and the lifecycle methods pause, resume and release the players to match.
 */
package com.cytetra.djmusic.player;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetra.djmusic.player.bestapp_verticalseekbar.bestapp_VerticalSeekBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements AudioPlayer.OnCompletionListener so each deck's player can report the end of its
 * track to onCompletion.
 */
public class bestapp_MusicMixer_MainActivity extends Activity implements AudioPlayer.OnCompletionListener
{
	/**
	 * Interstitial ad built once in initAds; loadAd and showAd both tolerate it still being null.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Creates the ad with the placement id held in a string resource and attaches a listener whose
	 * callbacks all do nothing, so load errors, clicks and dismissals have no effect here; no
	 * request is made until loadAd runs.
	 */
	private void initAds(Context context) {
		interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fbintmixer));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}
		});
	}
	/**
	 * Requests an ad only when none is loaded yet, so the call made on every onResume doesn't
	 * refetch one that is still waiting to be shown.
	 */
	private void loadAd() {
		if (interstitialAd != null) {
			if (!(interstitialAd.isAdLoaded())) {
				interstitialAd.loadAd();
			}
		}
	}
	/**
	 * Shows the ad only if one has finished loading; otherwise the call does nothing and the
	 * caller carries straight on to its own action.
	 */
	public void showAd() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}
	
	ListView songListView;
	/**
	 * Every audio file found by scanSongs, sorted by SongTitleComparator once the scan finishes;
	 * the picker's list adapter is built over it and a tapped position is looked up in it.
	 */
	ArrayList<SongItem> songs = new ArrayList<SongItem>();
	LinearLayout equalizerLayout;
	MediaMetadataRetriever metadataRetriever;
	Bitmap defaultArtwork, currentArtwork;
	SongListAdapter songAdapter;
	ObjectAnimator leftDiscAnimator, rightDiscAnimator;
	/**
	 * Vertical sliders: two tempo sliders with range 0 to 50 and five equalizer band sliders per
	 * deck with range 0 to 3000, centred at 1500; the ranges are set in bindViews.
	 */
	bestapp_VerticalSeekBar leftVerticalSeek, rightVerticalSeek, leftNormalSeek, leftClassicSeek, leftDanceSeek, leftFlatSeek, leftFolkSeek;
	bestapp_VerticalSeekBar rightNormalSeek, rightClassicSeek, rightDanceSeek, rightFlatSeek, rightFolkSeek;
	ImageView addLeftButton, addRightButton, leftDiscImage, rightDiscImage, playPauseLeftButton, playPauseRightButton, eqButton;
	ImageView recordButton, repeatButton;
	/**
	 * Per-deck position bars whose maximum is set to the loaded track's duration in milliseconds.
	 */
	SeekBar leftSeek, rightSeek;
	TextView leftTitleText, rightTitleText, leftTempoText, rightTempoText;
	TextView eq1Text, eq2Text, eq3Text, eq4Text, eq5Text, eq6Text, eq7Text, eq8Text, eq9Text, eq10Text;
	TextView leftTimeText, rightTimeText;
	/**
	 * Deck players, null until a song is picked for that deck and again after onBackPressed
	 * releases them, which is why the handlers check for null first.
	 */
	AudioPlayer leftPlayer, rightPlayer;
	/**
	 * Per-deck equalizers attached to the current player's audio session; a new one replaces the
	 * old each time a song is loaded into that deck.
	 */
	Equalizer leftEqualizer, rightEqualizer;
	ImageView bass1Button, bass2Button, drum1Button, drum2Button, loop1Button, loop2Button, synth1Button, synth2Button;
	ImageView vocal1Button, vocal2Button, lead1Button, lead2Button;
	/**
	 * Sample players created from raw resources in bindViews. Button and player names don't match
	 * one to one; for example drum1Button starts drum2Player and vocal1Button starts vocal0Player.
	 */
	MediaPlayer bass1Player, bass2Player, drum2Player, drum4Player, loop1Player, loop4Player;
	MediaPlayer synth4Player, synth5Player, vocal0Player, vocal5Player, lead4Player, lead5Player;
	MediaRecorder recorder;
	File recordDir;
	Typeface typeface;
	/**
	 * Rank table for SongTitleComparator: indexOf gives 0 to 9 for digits, 10 to 35 for upper-case
	 * letters, 36 to 61 for lower-case letters and -1 for any other character.
	 */
	String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	ProgressDialog loadingDialog;
	String appName;
	/**
	 * recordPath stays null until toggleRecording builds it; recordFileName begins with a slash so
	 * it can be appended directly to recordDir.
	 */
	String recordFileName, recordPath = null;
	
	/**
	 * True from a successful recorder start until the matching stop; toggleRecording and
	 * onBackPressed read it to decide whether there is a recording to stop.
	 */
	boolean recording = false;
	
	/**
	 * Created while the activity is constructed, so it posts onto the main thread, where the
	 * progress updaters are allowed to touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Each updater calls updateLeftProgress or updateRightProgress, which post the same updater
	 * again, forming a refresh loop.
	 */
	Runnable leftProgressUpdater = new LeftProgressUpdater();
	Runnable rightProgressUpdater = new RightProgressUpdater();
	/**
	 * Set in onPause from each deck's playing state so that onResume restarts only the decks that
	 * were actually playing.
	 */
	boolean leftWasPlaying = false, rightWasPlaying = false;
	
	/**
	 * When true, onCompletion restarts both decks instead of showing them as stopped.
	 */
	boolean repeatEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bestapp_mixer_activity_main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initAds(bestapp_MusicMixer_MainActivity.this);
		appName = getResources().getString(R.string.app_name);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		songs.clear();
		// defaultArtwork and loadingDialog have to exist before the task below starts, because
		// onPreExecute shows the dialog and scanSongs falls back to this bitmap.
		defaultArtwork = BitmapFactory.decodeResource(getResources(), R.drawable.default_thumb);
		// Runs the storage scan on a worker thread so the main thread can go on binding views
		// while files are found.
		new SongLoadTask().execute();
		// Must come before the listener wiring below, since it fills every view and sample-player
		// field those lines use.
		this.bindViews();
		this.recordButton.setOnClickListener(new RecordClickListener());
		this.repeatButton.setOnClickListener(new RepeatClickListener());
		this.eqButton.setOnClickListener(new EqualizerToggleListener());
		this.addLeftButton.setOnClickListener(new LeftSongPickerListener());
		this.addRightButton.setOnClickListener(new RightSongPickerListener());
		this.playPauseLeftButton.setOnClickListener(new LeftPlayPauseListener());
		// Right-deck counterpart of LeftPlayPauseListener: the disc animator's state decides
		// whether this click starts, resumes or pauses playback.
		this.playPauseRightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (rightPlayer == null)
				{
					Toast.makeText(getApplicationContext(), "Please Select Audio", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (rightDiscAnimator.isStarted() == true)
					{	
						// Animator pause and resume exist only from KitKat on, so on older
						// versions the button does nothing once the deck has been started.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
						
						if (rightDiscAnimator.isPaused() == true)
						{
							playPauseRightButton.setImageResource(R.drawable.pause);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) rightDiscAnimator.resume();
							if (rightPlayer == null) return;
							rightPlayer.start();
						}
						else
						{
							playPauseRightButton.setImageResource(R.drawable.play);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) rightDiscAnimator.pause();
							rightPlayer.pause();
						}
					}
					else
					{
						// First play: the spin and the player start together, and the animator
						// counts as started from then on, so later clicks take the pause and
						// resume branches.
						playPauseRightButton.setImageResource(R.drawable.pause);
						rightDiscAnimator.start();
						if (rightPlayer == null) return;
						rightPlayer.start();
					}
				}
			}
		});
		// Each pad calls start on its bundled sample. Calling start while a MediaPlayer is already
		// playing leaves it playing, and calling it after the sample has ended plays it again from
		// the beginning.
		this.bass1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bass1Player.start();
			}
		});
		this.bass2Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bass2Player.start();
			}
		});
		this.drum1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drum2Player.start();
			}
		});
		this.drum2Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				drum4Player.start();
			}
		});
		this.loop1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loop1Player.start();
			}
		});
		this.loop2Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loop4Player.start();
			}
		});
		this.synth1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				synth4Player.start();
			}
		});
		this.synth2Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				synth5Player.start();
			}
		});
		this.vocal1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vocal0Player.start();
			}
		});
		this.vocal2Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vocal5Player.start();
			}
		});
		this.lead1Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lead4Player.start();
			}
		});
		this.lead2Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				lead5Player.start();
			}
		});
		// Seeks only on user drags. updateLeftProgress also sets this bar's progress every tick,
		// and the fromUser check keeps those updates from seeking the player.
		this.leftSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftPlayer == null) return;
				
				if (fromUser)
				{
					leftPlayer.seekTo(progress);
					leftSeek.setProgress(progress);
				}
			}
		});
		this.rightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightPlayer == null) return;
				
				if (fromUser)
				{
					rightPlayer.seekTo(progress);
					rightSeek.setProgress(progress);
				}
			}
		});
		// The tempo factor is (progress + 100) / 100 in float arithmetic: progress 0 gives 1.0, 25
		// gives 1.25 and the maximum 50 gives 1.5, so the slider never goes below normal speed.
		this.leftVerticalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftPlayer == null) return;
				leftPlayer.setTempo((progress + 100) / 100.f);
			}
		});
		this.rightVerticalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightPlayer == null) return;
				rightPlayer.setTempo((progress + 100) / 100.f);
			}
		});
		// Band sliders map progress 0 to 3000 onto -1500 to 1500 by subtracting 1500. For example,
		// progress 2100 sets band 0 to 600 millibels (+6 dB), and the starting position 1500
		// leaves the band at 0.
		this.leftNormalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftEqualizer == null) return;
				leftEqualizer.setBandLevel((short) 0, (short) (progress - 1500));
			}
		});
		// Same mapping as the slider above, writing band index 1; the next three sliders write
		// bands 2, 3 and 4.
		this.leftClassicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftEqualizer == null) return;
				leftEqualizer.setBandLevel((short) 1, (short) (progress - 1500));
			}
		});
		this.leftDanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftEqualizer == null) return;
				leftEqualizer.setBandLevel((short) 2, (short) (progress - 1500));
			}
		});
		this.leftFlatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftEqualizer == null) return;
				leftEqualizer.setBandLevel((short) 3, (short) (progress - 1500));
			}
		});
		this.leftFolkSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (leftEqualizer == null) return;
				leftEqualizer.setBandLevel((short) 4, (short) (progress - 1500));
			}
		});
		// Right-deck sliders repeat the left mapping on rightEqualizer, bands 0 to 4 in the same
		// order.
		this.rightNormalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightEqualizer == null) return;
				rightEqualizer.setBandLevel((short) 0, (short) (progress - 1500));
			}
		});
		this.rightClassicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightEqualizer == null) return;
				rightEqualizer.setBandLevel((short) 1, (short) (progress - 1500));
			}
		});
		this.rightDanceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightEqualizer == null) return;
				rightEqualizer.setBandLevel((short) 2, (short) (progress - 1500));
			}
		});
		this.rightFlatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightEqualizer == null) return;
				rightEqualizer.setBandLevel((short) 3, (short) (progress - 1500));
			}
		});
		this.rightFolkSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (rightEqualizer == null) return;
				rightEqualizer.setBandLevel((short) 4, (short) (progress - 1500));
			}
		});
		// Sizing, thumbs and fonts are applied last, once bindViews has filled every field they
		// set.
		this.layoutViews();
	}
	
	// Called when a deck's track ends; with repeat on, both decks start again
	@Override
	public void onCompletion(AudioPlayer player)
	{
		// The player argument is not used: with repeat on, start is called on both loaded decks,
		// whichever one finished.
		if (this.repeatEnabled == true)
		{
			if (this.leftPlayer != null)
			{
				this.leftPlayer.start();
				this.playPauseLeftButton.setImageResource(R.drawable.pause);
			}
			if (this.rightPlayer != null)
			{
				this.rightPlayer.start();
				this.playPauseRightButton.setImageResource(R.drawable.pause);
			}
			return;
		}
		// Without repeat, each loaded deck's icon is first set to pause and then flipped to play
		// only if that deck has stopped. A deck that is still running keeps its pause icon, while
		// a finished one also has its disc paused.
		if (this.leftPlayer != null)
		{
			this.playPauseLeftButton.setImageResource(R.drawable.pause);
			if (!this.leftPlayer.isPlaying())
			{
				this.playPauseLeftButton.setImageResource(R.drawable.play);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.leftDiscAnimator.pause();
			}
		}
		if (this.rightPlayer != null)
		{
			this.playPauseRightButton.setImageResource(R.drawable.pause);
			if (!this.rightPlayer.isPlaying())
			{
				this.playPauseRightButton.setImageResource(R.drawable.play);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.rightDiscAnimator.pause();
			}
		}
	}
	
	/**
	 * Records which decks were playing and pauses only those, together with their discs, before
	 * handing off to the superclass.
	 */
	@Override
	protected void onPause()
	{
		if (this.leftPlayer != null)
		{
			this.leftWasPlaying = this.leftPlayer.isPlaying();
			if (this.leftWasPlaying == true)
			{
				this.leftPlayer.pause();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.leftDiscAnimator.pause();
			}
		}
		if (this.rightPlayer != null)
		{
			this.rightWasPlaying = this.rightPlayer.isPlaying();
			if (this.rightWasPlaying == true)
			{
				this.rightPlayer.pause();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.rightDiscAnimator.pause();
			}
		}
		
		super.onPause();
	}
	
	/**
	 * Restarts only the decks flagged in onPause. A deck the user had paused before leaving was
	 * flagged false, so it stays paused.
	 */
	@Override
	protected void onResume()
	{
		if (this.leftPlayer != null)
		{
			if (this.leftWasPlaying == true)
			{
				this.leftPlayer.start();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.leftDiscAnimator.resume();
			}
		}
		if (this.rightPlayer != null)
		{
			if (this.rightWasPlaying == true)
			{
				this.rightPlayer.start();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.rightDiscAnimator.resume();
			}
		}
		
		super.onResume();
		// An ad is requested on every resume; loadAd skips the request if one is already loaded.
		loadAd();
	}
	
	/**
	 * Tears down audio before the superclass finishes the activity. Deck players are released and
	 * set to null so that null checks elsewhere treat them as gone, the twelve samples are reset,
	 * and an active recording is stopped and reported.
	 */
	@Override
	public void onBackPressed()
	{
		if (this.leftPlayer != null)
		{
			leftPlayer.release();
			leftPlayer = null;
		}
		if (this.rightPlayer != null)
		{
			rightPlayer.release();
			rightPlayer = null;
		}
	    this.bass1Player.reset();
	    this.bass2Player.reset();
	    this.drum2Player.reset();
	    this.drum4Player.reset();
	    this.loop1Player.reset();
	    this.loop4Player.reset();
	    this.synth4Player.reset();
	    this.synth5Player.reset();
	    this.vocal0Player.reset();
	    this.vocal5Player.reset();
	    this.lead4Player.reset();
	    this.lead5Player.reset();
		if (this.recording == true)
		{
			// Same stop sequence as toggleRecording, so the flag and button image match a stopped
			// recorder.
			this.recorder.stop();
			Toast.makeText(getApplicationContext(), "Saved : " + this.recordDir + this.recordFileName, Toast.LENGTH_LONG).show();
			this.recording = false;
			this.recordButton.setImageResource(R.drawable.record_unpressed);
		}
		super.onBackPressed();
	}
	
	/**
	 * Looks up every view, builds the disc animators and sample players, and sets slider ranges;
	 * onCreate calls it before attaching listeners, and layoutViews relies on the fields it fills.
	 */
	void bindViews()
	{
		this.equalizerLayout = (LinearLayout) this.findViewById(R.id.layeq);
		this.leftSeek = (SeekBar) this.findViewById(R.id.leftseek);
		this.rightSeek = (SeekBar) this.findViewById(R.id.rightseek);
		this.leftVerticalSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.leftverticalseek);
		this.rightVerticalSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.rightverticalseek);
		this.leftNormalSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.leftnormal);
		this.leftClassicSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.leftclassic);
		this.leftDanceSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.leftdance);
		this.leftFlatSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.leftflat);
		this.leftFolkSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.leftfolk);
		this.rightNormalSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.rightnormal);
		this.rightClassicSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.rightclassic);
		this.rightDanceSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.rightdance);
		this.rightFlatSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.rightflat);
		this.rightFolkSeek = (bestapp_VerticalSeekBar) this.findViewById(R.id.rightfolk);
		this.addLeftButton = (ImageView) this.findViewById(R.id.addleft);
		this.addRightButton = (ImageView) this.findViewById(R.id.addright);
		this.leftDiscImage = (ImageView) this.findViewById(R.id.discleft);
		this.rightDiscImage = (ImageView) this.findViewById(R.id.discright);
		this.playPauseLeftButton = (ImageView) this.findViewById(R.id.playpauseleft);
		this.playPauseRightButton = (ImageView) this.findViewById(R.id.playpauseright);
		this.eqButton = (ImageView) this.findViewById(R.id.eq);
		this.repeatButton = (ImageView) this.findViewById(R.id.repeat);
		this.recordButton = (ImageView) this.findViewById(R.id.rec);
		this.bass1Button = (ImageView) this.findViewById(R.id.bass1);
		this.bass2Button = (ImageView) this.findViewById(R.id.bass2);
		this.drum1Button = (ImageView) this.findViewById(R.id.drum1);
		this.drum2Button = (ImageView) this.findViewById(R.id.drum2);
		this.loop1Button = (ImageView) this.findViewById(R.id.loop1);
		this.loop2Button = (ImageView) this.findViewById(R.id.loop2);
		this.synth1Button = (ImageView) this.findViewById(R.id.synth1);
		this.synth2Button = (ImageView) this.findViewById(R.id.synth2);
		this.vocal1Button = (ImageView) this.findViewById(R.id.vocal1);
		this.vocal2Button = (ImageView) this.findViewById(R.id.vocal2);
		this.lead1Button = (ImageView) this.findViewById(R.id.lead1);
		this.lead2Button = (ImageView) this.findViewById(R.id.lead2);
		this.leftTitleText = (TextView) this.findViewById(R.id.lefttitle);
		this.rightTitleText = (TextView) this.findViewById(R.id.righttitle);
		this.leftTempoText = (TextView) this.findViewById(R.id.lefttempo);
		this.rightTempoText = (TextView) this.findViewById(R.id.righttempo);
		this.eq1Text = (TextView) this.findViewById(R.id.eq1txt);
		this.eq2Text = (TextView) this.findViewById(R.id.eq2txt);
		this.eq3Text = (TextView) this.findViewById(R.id.eq3txt);
		this.eq4Text = (TextView) this.findViewById(R.id.eq4txt);
		this.eq5Text = (TextView) this.findViewById(R.id.eq5txt);
		this.eq6Text = (TextView) this.findViewById(R.id.eq6txt);
		this.eq7Text = (TextView) this.findViewById(R.id.eq7txt);
		this.eq8Text = (TextView) this.findViewById(R.id.eq8txt);
		this.eq9Text = (TextView) this.findViewById(R.id.eq9txt);
		this.eq10Text = (TextView) this.findViewById(R.id.eq10txt);
		this.leftTimeText = (TextView) this.findViewById(R.id.lefttime);
		this.rightTimeText = (TextView) this.findViewById(R.id.righttime);
		int SPIN_TIME = 1000;
		int ROTATION = 360;
		// Each disc rotates from 0 to 360 degrees over SPIN_TIME, 1000 ms, with a linear
		// interpolator and unbounded repeats, giving one steady turn per second while started.
		this.leftDiscAnimator = ObjectAnimator.ofFloat(leftDiscImage, "rotation", 0f, ROTATION);
		LinearInterpolator lin = new LinearInterpolator();
		this.leftDiscAnimator.setInterpolator(lin);
		this.leftDiscAnimator.setDuration(SPIN_TIME);
		this.leftDiscAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		this.leftDiscAnimator.setRepeatMode(ObjectAnimator.INFINITE);
		this.rightDiscAnimator = ObjectAnimator.ofFloat(rightDiscImage, "rotation", 0f, ROTATION);
		LinearInterpolator lin1 = new LinearInterpolator();
		this.rightDiscAnimator.setInterpolator(lin1);
		this.rightDiscAnimator.setDuration(SPIN_TIME);
		this.rightDiscAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		this.rightDiscAnimator.setRepeatMode(ObjectAnimator.INFINITE);
		this.bass1Player = MediaPlayer.create(getApplicationContext(), R.raw.bass1);
		this.bass2Player = MediaPlayer.create(getApplicationContext(), R.raw.bass2);
		this.drum2Player = MediaPlayer.create(getApplicationContext(), R.raw.drum2);
		this.drum4Player = MediaPlayer.create(getApplicationContext(), R.raw.drum4);
		this.loop1Player = MediaPlayer.create(getApplicationContext(), R.raw.loop1);
		this.loop4Player = MediaPlayer.create(getApplicationContext(), R.raw.loop4);
		this.synth4Player = MediaPlayer.create(getApplicationContext(), R.raw.synth4);
		this.synth5Player = MediaPlayer.create(getApplicationContext(), R.raw.synth5);
		this.vocal0Player = MediaPlayer.create(getApplicationContext(), R.raw.vocal0);
		this.vocal5Player = MediaPlayer.create(getApplicationContext(), R.raw.vocal5);
		this.lead4Player = MediaPlayer.create(getApplicationContext(), R.raw.lead4);
		this.lead5Player = MediaPlayer.create(getApplicationContext(), R.raw.lead5);
		// Tempo range 0 to 50, which the tempo listeners turn into factors from 1.0 to 1.5.
		this.leftVerticalSeek.setMax(50);
		this.rightVerticalSeek.setMax(50);
		// Band sliders span 0 to 3000 and start at the centre, 1500. Listeners are attached only
		// after bindViews returns and the equalizers are still null, so these calls change no
		// audio.
		this.leftNormalSeek.setMax(3000);
		this.leftClassicSeek.setMax(3000);
		this.leftDanceSeek.setMax(3000);
		this.leftFlatSeek.setMax(3000);
		this.leftFolkSeek.setMax(3000);
		this.leftNormalSeek.setProgress(1500);
		this.leftClassicSeek.setProgress(1500);
		this.leftDanceSeek.setProgress(1500);
		this.leftFlatSeek.setProgress(1500);
		this.leftFolkSeek.setProgress(1500);
		this.rightNormalSeek.setMax(3000);
		this.rightClassicSeek.setMax(3000);
		this.rightDanceSeek.setMax(3000);
		this.rightFlatSeek.setMax(3000);
		this.rightFolkSeek.setMax(3000);
		this.rightNormalSeek.setProgress(1500);
		this.rightClassicSeek.setProgress(1500);
		this.rightDanceSeek.setProgress(1500);
		this.rightFlatSeek.setProgress(1500);
		this.rightFolkSeek.setProgress(1500);
	}
	
	/**
	 * Scales views from a 1920 by 1080 design to the current display: each size is display pixels
	 * times design size, divided by 1920 or 1080 in integer arithmetic, so any fraction is
	 * dropped. For example, on a 1280 by 720 screen the discs get 1280*460/1920 = 306 by
	 * 720*460/1080 = 306 pixels.
	 */
	void layoutViews()
	{
		RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 460/1920), (getResources().getDisplayMetrics().heightPixels * 460/1080));
		rel.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Both discs share one LayoutParams object, as do the button pairs and groups below.
		this.leftDiscImage.setLayoutParams(rel);
		this.rightDiscImage.setLayoutParams(rel);
		RelativeLayout.LayoutParams rel2 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160/1920), (getResources().getDisplayMetrics().heightPixels * 160/1080));
		rel2.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.playPauseLeftButton.setLayoutParams(rel2);
		this.playPauseRightButton.setLayoutParams(rel2);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 222/1920), (getResources().getDisplayMetrics().heightPixels * 92/1080));
		// The 25-pixel top margin is raw pixels and is not scaled like the sizes.
		lp.setMargins(0, 25, 0, 0);
		this.eqButton.setLayoutParams(lp);
		this.repeatButton.setLayoutParams(lp);
		this.recordButton.setLayoutParams(lp);
		RelativeLayout.LayoutParams plusBtn = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 122/1920), (getResources().getDisplayMetrics().heightPixels * 92/1080));
		plusBtn.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addLeftButton.setLayoutParams(plusBtn);
		this.addRightButton.setLayoutParams(plusBtn);
		// Slider thumbs use the yellow bitmap for left-deck sliders and the blue one for the
		// right. Both are scaled to b1's dimensions by the same screen ratio as the other views.
		Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_controller_landscape);
		Bitmap b2 = BitmapFactory.decodeResource(getResources(), R.drawable.blue_controller_landscape);
		int sH = (getResources().getDisplayMetrics().heightPixels * b1.getHeight()/1080);
		int sW = (getResources().getDisplayMetrics().widthPixels * b1.getWidth()/1920);
		Bitmap b3 = Bitmap.createScaledBitmap(b1, sW, sH, true);
		Bitmap b4 = Bitmap.createScaledBitmap(b2, sW, sH, true);
		// Each slider gets a new BitmapDrawable, and all of them wrap the same scaled bitmap.
		this.leftVerticalSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.rightVerticalSeek.setThumb(new BitmapDrawable(getResources(), b4));
		this.leftNormalSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.leftClassicSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.leftDanceSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.leftFlatSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.leftFolkSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.rightNormalSeek.setThumb(new BitmapDrawable(getResources(), b4));
		this.rightClassicSeek.setThumb(new BitmapDrawable(getResources(), b4));
		this.rightDanceSeek.setThumb(new BitmapDrawable(getResources(), b4));
		this.rightFlatSeek.setThumb(new BitmapDrawable(getResources(), b4));
		this.rightFolkSeek.setThumb(new BitmapDrawable(getResources(), b4));
		this.leftSeek.setThumb(new BitmapDrawable(getResources(), b3));
		this.rightSeek.setThumb(new BitmapDrawable(getResources(), b4));
		RelativeLayout.LayoutParams butt = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 225/1920), (getResources().getDisplayMetrics().heightPixels * 82/1080));
		butt.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.bass1Button.setLayoutParams(butt);
		this.bass2Button.setLayoutParams(butt);
		this.drum1Button.setLayoutParams(butt);
		this.drum2Button.setLayoutParams(butt);
		this.loop1Button.setLayoutParams(butt);
		this.loop2Button.setLayoutParams(butt);
		this.synth1Button.setLayoutParams(butt);
		this.synth2Button.setLayoutParams(butt);
		this.vocal1Button.setLayoutParams(butt);
		this.vocal2Button.setLayoutParams(butt);
		this.lead1Button.setLayoutParams(butt);
		this.lead2Button.setLayoutParams(butt);
		// The font is loaded from assets into a field that the song picker reuses, so layoutViews
		// must have run before the picker opens.
		typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Light_0.otf");
		this.leftTitleText.setTypeface(typeface);
		this.rightTitleText.setTypeface(typeface);
		this.leftTempoText.setTypeface(typeface);
		this.rightTempoText.setTypeface(typeface);
		this.eq1Text.setTypeface(typeface);
		this.eq2Text.setTypeface(typeface);
		this.eq3Text.setTypeface(typeface);
		this.eq4Text.setTypeface(typeface);
		this.eq5Text.setTypeface(typeface);
		this.eq6Text.setTypeface(typeface);
		this.eq7Text.setTypeface(typeface);
		this.eq8Text.setTypeface(typeface);
		this.eq9Text.setTypeface(typeface);
		this.eq10Text.setTypeface(typeface);
		this.leftTimeText.setTypeface(typeface);
		this.rightTimeText.setTypeface(typeface);
	}
	
	/**
	 * Toggles recording only while at least one deck is playing, so both starting and stopping
	 * need a playing deck; any exception from the toggle is caught and dropped.
	 */
	class RecordClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				if ((leftPlayer != null && leftPlayer.isPlaying() == true) || (rightPlayer != null && rightPlayer.isPlaying() == true))
				{
					toggleRecording();
				}
			}
			catch (final Exception e)
			{
				e.toString();
			}
		}
	}
	
	/**
	 * Flips repeatEnabled, which onCompletion reads, and swaps the button image to match.
	 */
	class RepeatClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (repeatEnabled == true)
			{
				repeatEnabled = false;
				repeatButton.setImageResource(R.drawable.repeat_unpressed);
			}
			else
			{
				repeatEnabled = true;
				repeatButton.setImageResource(R.drawable.repeat_pressed);
			}	
		}
	}
	
	/**
	 * Shows a loaded ad first, then uses the panel's visibility as the toggle state: GONE opens it
	 * with the pressed image, and any other visibility closes it.
	 */
	class EqualizerToggleListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showAd();

			if (equalizerLayout.getVisibility() == View.GONE)
			{
				eqButton.setImageResource(R.drawable.equilizer_pressed);
				equalizerLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				eqButton.setImageResource(R.drawable.equilizer_unpressed);
				equalizerLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Opens a dialog listing songs for one deck. Index 1 loads the pick into the left deck and
	 * index 2 into the right; any other value only clears the search and closes the dialog. Typing
	 * in the search box passes the lower-cased text to the adapter's filter.
	 */
	void showSongPicker(final int index)
	{
		final Dialog dialog = new Dialog(bestapp_MusicMixer_MainActivity.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bestapp_song_popup);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		this.songListView = (ListView) dialog.findViewById(R.id.songlist);
		final EditText searchField = (EditText) dialog.findViewById(R.id.search);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.close);
		titleView.setTypeface(this.typeface);
		searchField.setTypeface(this.typeface);
		// Scales the search icon by the same 1920 by 1080 ratio as layoutViews and shows it at the
		// end of the field.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.search_icon);
		int sH = (getResources().getDisplayMetrics().heightPixels * b.getHeight()/1080);
		int sW = (getResources().getDisplayMetrics().widthPixels * b.getWidth()/1920);
		Bitmap bb = Bitmap.createScaledBitmap(b, sW, sH, true);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bb);
		searchField.setCompoundDrawablesWithIntrinsicBounds(null, null, bd, null);
		// A fresh adapter over songs is built each time the dialog opens.
		this.songAdapter = new SongListAdapter(getApplicationContext(), this.songs);
		this.songListView.setAdapter(this.songAdapter);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the text fires the watcher, so the filter is given an empty string
				// before the dialog goes.
				searchField.setText("");
				dialog.dismiss();
			}
		});
		searchField.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				songAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
			}
		});
		this.songListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Deck load order: release any old player, make a new one that reports completion
				// to this activity, prepare it, then read its duration and audio session id from
				// the prepared player. A failure in these steps is caught and dropped.
				if (index == 1)
				{
					leftTitleText.setText(songs.get(position).getName());
					if (leftPlayer != null)
					{
						leftPlayer.release();
						leftPlayer = null;
					}
					leftPlayer = new AudioPlayer();
					leftPlayer.setOnCompletionListener(bestapp_MusicMixer_MainActivity.this);
					try
					{
						leftPlayer.setDataSource(getApplicationContext(), Uri.parse(songs.get(position).getPath()));
						leftPlayer.prepare();
						// A new song starts paused: a running disc is paused and the icon shows
						// play, so the next click takes the resume branch of the play/pause
						// listener.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) leftDiscAnimator.pause();
						playPauseLeftButton.setImageResource(R.drawable.play);
						leftSeek.setMax(leftPlayer.getDuration());
						// The Equalizer gets priority 0 on the new player's session; the band
						// listeners write to this new object from their next change on.
						leftEqualizer = new Equalizer(0, leftPlayer.getAudioSessionId());
						leftEqualizer.setEnabled(true);
						// Starts the refresh loop that keeps leftSeek and leftTimeText in step
						// with the player.
						updateLeftProgress();
					}
					catch (final Exception e)
					{
						e.toString();
					}
				}
				try
				{
					if (index == 2)
					{
						rightTitleText.setText(songs.get(position).getName());
						if (rightPlayer != null)
						{
							rightPlayer.release();
							rightPlayer = null;
						}
						rightPlayer = new AudioPlayer();
						rightPlayer.setOnCompletionListener(bestapp_MusicMixer_MainActivity.this);
						try
						{
							rightPlayer.setDataSource(getApplicationContext(), Uri.parse(songs.get(position).getPath()));
							rightPlayer.prepare();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) rightDiscAnimator.pause();
							playPauseRightButton.setImageResource(R.drawable.play);
							rightSeek.setMax(rightPlayer.getDuration());
							rightEqualizer = new Equalizer(0, rightPlayer.getAudioSessionId());
							rightEqualizer.setEnabled(true);
							updateRightProgress();
						}
						catch (final Exception e)
						{
							e.toString();
						}
					}
					// Runs after either deck's load attempt, whose own failures are already caught
					// inside, so the search is cleared and the dialog closes.
					searchField.setText("");
					dialog.dismiss();
				}
				catch (final Exception e)
				{
					e.toString();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * The disc animator holds the deck's play state. Not started means first play, started and
	 * paused means resume, and started and running means pause; the player and the disc are
	 * switched together.
	 */
	class LeftPlayPauseListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (leftPlayer == null)
			{
				Toast.makeText(getApplicationContext(), "Please Select Audio", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (leftDiscAnimator.isStarted() == true)
				{	
					// Animator pause and resume exist only from KitKat on, so older versions
					// ignore clicks after the first play.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
					
					if (leftDiscAnimator.isPaused() == true)
					{
						playPauseLeftButton.setImageResource(R.drawable.pause);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) leftDiscAnimator.resume();
						if (leftPlayer == null) return;
						leftPlayer.start();
					}
					else
					{
						playPauseLeftButton.setImageResource(R.drawable.play);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) leftDiscAnimator.pause();
						leftPlayer.pause();
					}
				}
				else
				{
					playPauseLeftButton.setImageResource(R.drawable.pause);
					leftDiscAnimator.start();
					if (leftPlayer == null) return;
					leftPlayer.start();
				}
			}
		}
	}
	
	/**
	 * Copies the player position to leftSeek and writes "mm:ss/mm:ss" to leftTimeText, then
	 * reposts itself via leftProgressUpdater after 1 ms; the repost sits outside the null check,
	 * so the loop keeps running while the deck is empty. Seconds are total seconds minus whole
	 * minutes: cur = 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02:05.
	 */
	public void updateLeftProgress()
	{
		if (this.leftPlayer != null)
		{
			this.leftSeek.setProgress(this.leftPlayer.getCurrentPosition());
			int dur = leftPlayer.getDuration();
			int cur = leftPlayer.getCurrentPosition();
			String allTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(cur), TimeUnit.MILLISECONDS.toSeconds(cur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(cur)));
			allTime += "/";
			allTime += String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(dur), TimeUnit.MILLISECONDS.toSeconds(dur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur)));
			this.leftTimeText.setText(allTime);
		}
		this.handler.postDelayed(this.leftProgressUpdater, 1);
	}
	
	/**
	 * Right-deck counterpart of updateLeftProgress, with the same format and 1 ms repost.
	 */
	public void updateRightProgress()
	{
		if (this.rightPlayer != null)
		{
			this.rightSeek.setProgress(this.rightPlayer.getCurrentPosition());
			int dur = this.rightPlayer.getDuration();
			int cur = this.rightPlayer.getCurrentPosition();
			String allTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(cur), TimeUnit.MILLISECONDS.toSeconds(cur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(cur)));
			allTime += "/";
			allTime += String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(dur), TimeUnit.MILLISECONDS.toSeconds(dur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur)));
			this.rightTimeText.setText(allTime);
		}
		this.handler.postDelayed(this.rightProgressUpdater, 1);
	}
	
	/**
	 * Runnable handed to handler.postDelayed; each run refreshes the left deck and schedules the
	 * next run.
	 */
	class LeftProgressUpdater implements Runnable
	{
		@Override
		public void run()
		{	
			updateLeftProgress();
		}
	}
	
	class RightProgressUpdater implements Runnable
	{
		@Override
		public void run()
		{	
			updateRightProgress();
		}
	}
	
	/**
	 * Configures a new recorder for microphone input with the AAC encoder in a 3GP container,
	 * writing to recordPath. The setters follow the order MediaRecorder requires (source, format,
	 * encoder, file), and recordPath must be set before this is called.
	 */
	public void prepareRecorder()
	{
		this.recorder = new MediaRecorder();
		this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		this.recorder.setOutputFile(this.recordPath);
	}
	
	/**
	 * Stops and reports an active recording; otherwise builds a timestamped path under external
	 * storage, prepares a recorder and starts it. recording becomes true only after start
	 * succeeds.
	 */
	void toggleRecording()
	{
		if (this.recording == true)
		{
			recorder.stop();
			Toast.makeText(getApplicationContext(), "Saved : " + this.recordDir + this.recordFileName, Toast.LENGTH_LONG).show();
			this.recording = false;
			this.recordButton.setImageResource(R.drawable.record_unpressed);
		}
		else
		{
			String appFolder = getString(R.string.app_name);
			String recordingsFolder = getString(R.string.speech_synthesis);
			// The directory is external storage, then the app_name string, then the
			// speech_synthesis string; mkdirs creates any missing parents.
			recordDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolder + "/" + recordingsFolder + "/");
			recordDir.mkdirs();
			// Fourteen digits from year down to second, so file names sort in order of start time.
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = Calendar.getInstance().getTime();
			String strDate = sdfDate.format(now);
			recordFileName = "/DJ_" + strDate + ".mp3";       
			// A File's string form has no trailing separator, so the leading slash in
			// recordFileName supplies it.
			recordPath = recordDir + recordFileName;
			
			prepareRecorder();
			try
			{
				recorder.prepare();
				recorder.start();
			}
			catch (Exception e)
			{
				// Releases the half-set-up recorder and leaves recording false, so the next click
				// starts over with a new recorder.
				recorder.release();
				Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_LONG).show();
				return;
			}
			
			Toast.makeText(getApplicationContext(), "Recording started", Toast.LENGTH_LONG).show();

			this.recording = true;
			this.recordButton.setImageResource(R.drawable.record_pressed);
		}
	}
	
	/**
	 * Shows a loaded ad, then opens the picker for the right deck (index 2).
	 */
	class RightSongPickerListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showAd();
			showSongPicker(2);
		}
	}
	
	/**
	 * Shows a loaded ad, then opens the picker for the left deck (index 1).
	 */
	class LeftSongPickerListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showAd();
			showSongPicker(1);
		}
	}
	
	/**
	 * Orders songs by name, character by character, using each character's rank in digits, so
	 * digits come before upper-case letters and upper-case before lower-case.
	 */
	class SongTitleComparator implements Comparator<SongItem>
	{
		@Override
		public int compare(SongItem a, SongItem b)
		{
			return compareItems(a, b);
		}
		
		/**
		 * Walks both names until a pair of characters differs in rank or the shorter name runs
		 * out. A rank difference decides the order; otherwise the shorter name comes first.
		 * Example: "a1" against "B2" compares 'a' = 36 with 'B' = 11 and returns 25, so "B2" sorts
		 * first, while "ab" against "abc" ties on both characters and returns 2 - 3 = -1.
		 */
		public int compareItems(SongItem a, SongItem b)
		{
			int k = 0, result1 = 0, result2 = 0;
			// Characters outside digits all rank -1, so they tie with one another and sort ahead
			// of any digit or letter.
			while (k < Math.min(a.getName().length(), b.getName().length()) && result1 == result2)
			{
				result1 = digits.indexOf(a.getName().charAt(k));
				result2 = digits.indexOf(b.getName().charAt(k));
				k++;
			}
			if (result1 == result2 && a.getName().length() != b.getName().length())
			{
				return a.getName().length() - b.getName().length();
			}
			else
			{
				return result1 - result2;
			}
		}
	}
	
	/**
	 * Recursively walks directory and adds each file whose name ends in one of the listed suffixes
	 * (checked case-sensitively) to songs, with its embedded picture or defaultArtwork. listFiles
	 * returns null for a path it cannot list, which ends that branch.
	 */
	void scanSongs(File directory)
	{
		File[] files = directory.listFiles();
		if (files == null) return;
		for (File song : files)
		{
			if (song.isDirectory())
			{
				scanSongs(song);
			}
			else
			{
				if ((song.getName().endsWith(".mp3") || song.getName().endsWith(".m4a") || song.getName().endsWith(".3gp") || song.getName().endsWith(".wav") || song.getName().endsWith(".acc")))
				{
					if ((song.isFile() == true) || (song.canRead() == true) || (song.getTotalSpace() > 0))
					{	
						try
						{
							// A retriever per file. Any failure, including the null array
							// getEmbeddedPicture returns when no picture is embedded, falls back
							// to defaultArtwork.
							metadataRetriever = new MediaMetadataRetriever();
							metadataRetriever.setDataSource(song.getAbsolutePath());
							byte[] albumArt = metadataRetriever.getEmbeddedPicture(); 
							currentArtwork = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
						}
						catch (final Exception excep)
						{
							currentArtwork = defaultArtwork;
						}
						// Stores the name, absolute path and artwork; the path later goes through
						// Uri.parse when a deck loads it.
						songs.add(new SongItem(song.getName(), song.getAbsolutePath(), currentArtwork));
					}
				}
			}
		}
	}
	
	/**
	 * Shows the loading dialog on the main thread, scans external storage on a worker thread, then
	 * sorts songs and dismisses the dialog back on the main thread.
	 */
	class SongLoadTask extends AsyncTask<String, Void, String>
	{
		protected void onPreExecute()
		{
			loadingDialog.show();
			super.onPreExecute();
		}
		
		/**
		 * Runs on the worker thread; scanSongs adds to songs from here while the main thread
		 * finishes setting up the screen.
		 */
		protected String doInBackground(String... params)
		{
			return scanStorage(params);
		}
		protected void onPostExecute(String result)
		{
			finishLoading(result);
		}
		
		private void finishLoading(String result)
		{
			// Sorting happens only once, on the main thread after the whole scan, so the list is
			// in order only from this point.
			Collections.sort(songs, new SongTitleComparator());
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
		private String scanStorage(String... args)
		{
			// The task arguments are not used; the scan always starts at the external storage
			// root, turned into a path string by concatenating an empty string.
			scanSongs(new File(Environment.getExternalStorageDirectory() + ""));
			return null;
		}
		
	}

}
