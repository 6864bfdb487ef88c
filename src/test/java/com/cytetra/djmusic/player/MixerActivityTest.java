/*
 * Drives the mixer activity under Robolectric with one behaviour per test, working its buttons,
 * seek bars and song picker dialog, then checking its fields, icons, toasts and shadowed players.
 * setUp must run before start(): it gives every media source a fixed length, runs AsyncTask work
 * inline, holds frame callbacks and creates five files in external storage. start() builds the
 * activity and lets the main looper run for 100 ms. Time then moves only through idle(), which
 * advances both playback positions and the activity's timed updates.
 */
package com.cytetra.djmusic.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MixerActivityTest
{
	/**
	 * Track length in milliseconds; 5000 shows as 00:05, and idle(DURATION + 100) carries a track
	 * past its end.
	 */
	static final int DURATION = 5000;

	ActivityController<bestapp_MusicMixer_MainActivity> controller;
	bestapp_MusicMixer_MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// The host's stand-in for the device's decoder: every source is a 5 s track
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Work the activity hands to AsyncTask runs at once on the calling thread, so the song
		// list is filled during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Frames only as the clock is moved, so the spinning disc does not run the clock ahead
		ShadowChoreographer.setPaused(true);
		File storage = Environment.getExternalStorageDirectory();
		// The sub folder checks that audio below the top level is found, and notes.txt checks that
		// other files are left out.
		new File(storage, "sub").mkdirs();
		for (String name : new String[] {"drum.3gp", "Zed.m4a", "sub/alpha.wav", "Beat.mp3", "notes.txt"})
		{
			new File(storage, name).createNewFile();
		}
	}

	void start()
	{
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views have sizes for touch().
		this.controller = Robolectric.buildActivity(bestapp_MusicMixer_MainActivity.class).setup();
		this.activity = this.controller.get();
		idle(100);
	}

	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int icon(ImageView view)
	{
		// Identifies an icon by the resource it was created from, which lets tests compare against
		// R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static void touch(View view, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point; the vertical bar sets the same progress on both.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static List<String> names(List<SongItem> songs)
	{
		List<String> names = new ArrayList<String>();
		for (SongItem song : songs) names.add(song.getName());
		return names;
	}

	void pick(ImageView addButton, int position)
	{
		// Opens that deck's picker, then clicks a row in the newest dialog; position indexes the
		// list in its sorted, unfiltered order.
		addButton.performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.songlist)).performItemClick(null, position, position);
	}

	static float tempo(AudioPlayer player) throws Exception
	{
		// AudioPlayer has no getter for its stored tempo, so the private field is read by
		// reflection.
		Field field = AudioPlayer.class.getDeclaredField("tempo");
		field.setAccessible(true);
		return field.getFloat(player);
	}

	@Test
	public void launchesFromTheLauncherIntentAndListsTheAudioFiles() throws Exception
	{
		// Finds the entry activity through the package's launch intent, so the test fails if the
		// manifest's launcher is some other activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cytetra.djmusic.player");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		bestapp_MusicMixer_MainActivity started = (bestapp_MusicMixer_MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		idle(100);

		// Upper case before lower case, as the title comparator's digits string orders them
		assertEquals(Arrays.asList("Beat.mp3", "Zed.m4a", "alpha.wav", "drum.3gp"), names(started.songs));
		// Once the scan has run, the loading dialog must be gone.
		assertFalse(started.loadingDialog.isShowing());
	}

	@Test
	public void songPickerSearchesLoadsTheSongAndCloses()
	{
		start();
		this.activity.addLeftButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.songlist);
		// The picker shows four rows: the audio files, without notes.txt.
		assertEquals(4, list.getAdapter().getCount());

		((EditText) dialog.findViewById(R.id.search)).setText("ZE");
		// Upper-case "ZE" still finds Zed.m4a, so the text reaches filter() lowered, and the
		// activity's own list is the one narrowed.
		assertEquals(Arrays.asList("Zed.m4a"), names(this.activity.songs));
		// Row 0 of the filtered list is Zed.m4a.
		list.performItemClick(null, 0, 0);

		assertEquals("Zed.m4a", this.activity.leftTitleText.getText().toString());
		// The seek range equals the track length, and the time text reads position over length as
		// mm:ss.
		assertEquals(DURATION, this.activity.leftSeek.getMax());
		assertEquals("00:00/00:05", this.activity.leftTimeText.getText().toString());
		assertFalse(dialog.isShowing());
		// Choosing a song brings the full list back.
		assertEquals(4, this.activity.songs.size());

		this.activity.addRightButton.performClick();
		dialog = ShadowDialog.getLatestDialog();
		EditText search = (EditText) dialog.findViewById(R.id.search);
		search.setText("beat");
		// Closing without a choice clears the search, restores all four songs and leaves the right
		// deck unloaded.
		dialog.findViewById(R.id.close).performClick();
		assertEquals("", search.getText().toString());
		assertFalse(dialog.isShowing());
		assertEquals(4, this.activity.songs.size());
		assertNull(this.activity.rightPlayer);
	}

	@Test
	public void playPauseAsksForASongThenPlaysPausesAndPlaysAgain()
	{
		start();
		this.activity.playPauseLeftButton.performClick();
		// With no song loaded, the button only shows a toast.
		assertEquals("Please Select Audio", ShadowToast.getTextOfLatestToast());

		pick(this.activity.addLeftButton, 0);
		this.activity.playPauseLeftButton.performClick();
		assertTrue(this.activity.leftPlayer.isPlaying());
		assertEquals(R.drawable.pause, icon(this.activity.playPauseLeftButton));
		assertTrue(this.activity.leftDiscAnimator.isRunning());
		// One second of looper time moves both the player and the time text to 00:01.
		idle(1000);
		assertEquals("00:01/00:05", this.activity.leftTimeText.getText().toString());

		this.activity.playPauseLeftButton.performClick();
		assertFalse(this.activity.leftPlayer.isPlaying());
		assertEquals(R.drawable.play, icon(this.activity.playPauseLeftButton));
		// Pausing pauses the disc animator rather than ending it, so the next press resumes it.
		assertTrue(this.activity.leftDiscAnimator.isPaused());

		this.activity.playPauseLeftButton.performClick();
		assertTrue(this.activity.leftPlayer.isPlaying());
		assertFalse(this.activity.leftDiscAnimator.isPaused());
	}

	@Test
	public void seekBarMovesThePlayer()
	{
		start();
		pick(this.activity.addRightButton, 0);
		// A tap at the middle of the bar's width; y only needs to fall inside the bar.
		touch(this.activity.rightSeek, this.activity.rightSeek.getWidth() / 2f, 1);
		idle(100);

		assertTrue(this.activity.rightSeek.getProgress() > 0);
		// The seek bar's change moves the player to exactly the bar's progress.
		assertEquals(this.activity.rightSeek.getProgress(), this.activity.rightPlayer.getCurrentPosition());
	}

	@Test
	public void tempoBarSetsTheDeckSpeedKeptUntilItStarts() throws Exception
	{
		start();
		pick(this.activity.addLeftButton, 0);
		// A quarter down from the top of 0..50: progress 38, speed 1.38
		touch(this.activity.leftVerticalSeek, 1, this.activity.leftVerticalSeek.getHeight() / 4f);

		assertEquals(38, this.activity.leftVerticalSeek.getProgress());
		// The deck is still paused, so the speed is only stored.
		assertEquals(1.38f, tempo(this.activity.leftPlayer), 0.001f);
		this.activity.playPauseLeftButton.performClick();
		assertTrue(this.activity.leftPlayer.isPlaying());
		// Starting the deck keeps the stored speed.
		assertEquals(1.38f, tempo(this.activity.leftPlayer), 0.001f);
	}

	@Test
	public void equalizerButtonTogglesThePanelAndBarsSetBands()
	{
		start();
		pick(this.activity.addLeftButton, 0);
		this.activity.eqButton.performClick();
		assertEquals(View.VISIBLE, this.activity.equalizerLayout.getVisibility());
		assertEquals(R.drawable.equilizer_pressed, icon(this.activity.eqButton));
		// Lets the shown panel lay out, so the band bar has a height to touch.
		idle(100);

		touch(this.activity.leftClassicSeek, 1, this.activity.leftClassicSeek.getHeight() / 4f);
		// A quarter down the band bar must leave band 1 of the left equalizer at 750.
		assertEquals(750, this.activity.leftEqualizer.getBandLevel((short) 1));

		this.activity.eqButton.performClick();
		assertEquals(View.GONE, this.activity.equalizerLayout.getVisibility());
		assertEquals(R.drawable.equilizer_unpressed, icon(this.activity.eqButton));
	}

	@Test
	public void repeatPlaysBothDecksAgainWhenATrackEnds()
	{
		start();
		this.activity.repeatButton.performClick();
		assertEquals(R.drawable.repeat_pressed, icon(this.activity.repeatButton));
		pick(this.activity.addLeftButton, 0);
		// Both decks are loaded, but only the left one is started.
		pick(this.activity.addRightButton, 1);
		this.activity.playPauseLeftButton.performClick();
		// Runs the left track past its end so its completion fires.
		idle(DURATION + 100);
		// With repeat on, the end of the left track restarts it and also starts the right deck,
		// whose button switches to pause.
		assertTrue(this.activity.leftPlayer.isPlaying());
		assertTrue(this.activity.rightPlayer.isPlaying());
		assertEquals(R.drawable.pause, icon(this.activity.playPauseRightButton));

		this.activity.repeatButton.performClick();
		assertEquals(R.drawable.repeat_unpressed, icon(this.activity.repeatButton));
		// After another full length with repeat off, the left track ends, stays stopped and shows
		// the play icon.
		idle(DURATION);
		assertFalse(this.activity.leftPlayer.isPlaying());
		assertEquals(R.drawable.play, icon(this.activity.playPauseLeftButton));
	}

	@Test
	public void eachPadPlaysItsOwnSound()
	{
		start();
		// Three parallel arrays give, at each index, a pad's view, its raw sound and the activity
		// player that plays it; several pads play raw files whose numbers differ from their own.
		int[] pads = {R.id.bass1, R.id.bass2, R.id.drum1, R.id.drum2, R.id.loop1, R.id.loop2, R.id.synth1, R.id.synth2, R.id.vocal1, R.id.vocal2, R.id.lead1, R.id.lead2};
		int[] sounds = {R.raw.bass1, R.raw.bass2, R.raw.drum2, R.raw.drum4, R.raw.loop1, R.raw.loop4, R.raw.synth4, R.raw.synth5, R.raw.vocal0, R.raw.vocal5, R.raw.lead4, R.raw.lead5};
		MediaPlayer[] players = {this.activity.bass1Player, this.activity.bass2Player, this.activity.drum2Player, this.activity.drum4Player, this.activity.loop1Player, this.activity.loop4Player,
				this.activity.synth4Player, this.activity.synth5Player, this.activity.vocal0Player, this.activity.vocal5Player, this.activity.lead4Player, this.activity.lead5Player};
		for (int i = 0; i < pads.length; i++)
		{
			assertFalse(players[i].isPlaying());
			this.activity.findViewById(pads[i]).performClick();
			assertTrue(players[i].isPlaying());
			// Each pad's player must be loaded from its own raw resource.
			assertEquals(sounds[i], shadowOf(players[i]).getSourceResId());
		}
	}

	@Test
	public void recordStartsOnlyWithADeckPlayingAndTheNextPressSaves()
	{
		start();
		// With no deck playing, record neither starts recording nor creates a recorder.
		this.activity.recordButton.performClick();
		assertFalse(this.activity.recording);
		assertNull(this.activity.recorder);

		pick(this.activity.addLeftButton, 0);
		this.activity.playPauseLeftButton.performClick();
		this.activity.recordButton.performClick();
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.record_pressed, icon(this.activity.recordButton));
		String path = shadowOf(this.activity.recorder).getOutputPath();
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DJ Music Mixer/Recordings/";
		// The file is written under DJ Music Mixer/Recordings in external storage and named DJ_,
		// then 14 digits, then .mp3.
		assertTrue(path, path.matches(Pattern.quote(folder) + "DJ_\\d{14}\\.mp3"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(this.activity.recorder).getState());

		// A second press stops recording and reports the same path.
		this.activity.recordButton.performClick();
		assertFalse(this.activity.recording);
		assertEquals("Saved : " + path, ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.record_unpressed, icon(this.activity.recordButton));

		pick(this.activity.addRightButton, 1);
		this.activity.playPauseRightButton.performClick();
		this.activity.recordButton.performClick();
		// The right deck playing alone is enough to start recording.
		assertTrue(this.activity.recording);
	}

	/** A device whose microphone cannot be had */
	@Implements(MediaRecorder.class)
	public static class ShadowRecorderWithoutMicrophone extends ShadowMediaRecorder
	{
		/**
		 * Fails every start() with the exception type MediaRecorder.start can throw, so the
		 * activity's failure path runs.
		 */
		@Implementation
		protected void start()
		{
			throw new IllegalStateException("start failed");
		}
	}

	/**
	 * Uses the failing recorder shadow above for this test only.
	 */
	@Test
	@Config(shadows = ShadowRecorderWithoutMicrophone.class)
	public void recordThatCannotStartStaysOff()
	{
		start();
		pick(this.activity.addLeftButton, 0);
		this.activity.playPauseLeftButton.performClick();
		this.activity.recordButton.performClick();
		// A start that throws leaves recording off, shows a toast and keeps the unpressed icon.
		assertFalse(this.activity.recording);
		assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.record_unpressed, icon(this.activity.recordButton));
	}

	@Test
	public void leavingPausesThePlayingDecksAndComingBackPlaysThem()
	{
		start();
		pick(this.activity.addLeftButton, 0);
		pick(this.activity.addRightButton, 1);
		this.activity.playPauseLeftButton.performClick();

		// Leaving pauses the playing left deck and its disc.
		this.controller.pause();
		assertFalse(this.activity.leftPlayer.isPlaying());
		assertTrue(this.activity.leftDiscAnimator.isPaused());
		this.controller.resume();
		assertTrue(this.activity.leftPlayer.isPlaying());
		// Coming back plays only the decks that were playing, so the right deck, loaded but never
		// started, stays stopped.
		assertFalse(this.activity.rightPlayer.isPlaying());
	}

	@Test
	public void backReleasesTheDecksSavesTheRecordingAndFinishes()
	{
		start();
		pick(this.activity.addLeftButton, 0);
		this.activity.playPauseLeftButton.performClick();
		this.activity.recordButton.performClick();
		String path = shadowOf(this.activity.recorder).getOutputPath();

		// Back releases and clears the left deck, saves the running recording with its toast, and
		// finishes the activity.
		this.activity.onBackPressed();
		assertNull(this.activity.leftPlayer);
		assertFalse(this.activity.recording);
		assertEquals("Saved : " + path, ShadowToast.getTextOfLatestToast());
		assertTrue(this.activity.isFinishing());
	}
}
