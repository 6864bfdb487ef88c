/*
 * Backs a ListView with a song list the caller owns. Each row shows the art and name of the song
 * at its position. Filtering rewrites that same list object, so the caller's list is narrowed too,
 * and the activity's song list changes with every search.
 */
package com.cytetra.djmusic.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

// Shows the songs' art and names; filter() narrows the shown list in place, from the full list it was given
public class SongListAdapter extends BaseAdapter
{
	private final Context context;
	private final ArrayList<SongItem> songs;
	private final ArrayList<SongItem> allSongs;
	
	public SongListAdapter(Context context, ArrayList<SongItem> songs)
	{
		this.context = context;
		// Keeps the caller's list itself rather than a copy, because filter() clears and refills
		// it.
		this.songs = songs;
		// Takes a snapshot once, here; songs added to the caller's list later are never searched.
		this.allSongs = new ArrayList<SongItem>(songs);
	}
	
	@Override
	public int getCount()
	{
		return this.songs.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return this.songs.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// Inflates a row only when the ListView has none to recycle; a recycled row just has its
		// art and name replaced.
		if (row == null) row = LayoutInflater.from(this.context).inflate(R.layout.bestapp_song_item, parent, false);
		((ImageView) row.findViewById(R.id.art)).setImageBitmap(this.songs.get(position).getArt());
		((TextView) row.findViewById(R.id.name)).setText(this.songs.get(position).getName());
		return row;
	}
	
	public void filter(String text)
	{
		this.songs.clear();
		for (SongItem song : this.allSongs)
		{
			// Only the song name is lowered, using the device locale, and the text is compared as
			// given, so text containing capitals never matches.
			if (song.getName().toLowerCase(Locale.getDefault()).contains(text)) this.songs.add(song);
		}
		notifyDataSetChanged();
	}
}
