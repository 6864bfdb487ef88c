/*
 * Holds one song's display name, file path and cover art, set once in the constructor and only
 * read back afterwards.
 */
package com.cytetra.djmusic.player;

import android.graphics.Bitmap;

public class SongItem
{
	private final String name, path;
	private final Bitmap art;
	
	public SongItem(String name, String path, Bitmap art)
	{
		this.name = name;
		this.path = path;
		this.art = art;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	public Bitmap getArt()
	{
		return this.art;
	}
}
