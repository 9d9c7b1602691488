/*
 * setPlaylist and setCacheStore swap a data source and call notifyDataSetChanged so the list
 * redraws, and getView reads both afresh for every row. Rows are reused through convertView, so
 * every text view it fills is set on each call and never keeps an earlier row's text.
 */
package com.mivorio.dev236075.app249955;

import java.util.Date;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a playlist's episodes, one row each, inflated from the screen's row layout. A row shows
 * the title, the feed date relative to now (the raw text when it can't be parsed) and the cache
 * state the cache store holds for the episode. Without a cache store the state stays empty.
 */
public class PlaylistAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;
	private CacheStore cacheStore;

	public PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore, int rowLayoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.cacheStore = cacheStore;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows as an empty list.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Playlist.getItem gives an empty item, not null, for a position outside the list, so null
		// here only means there is no playlist.
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids refer to new episodes once the playlist is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; otherwise inflates a new row without
		// attaching it, since the list view attaches rows itself.
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		if (item == null) {
			return row;
		}

		TextView titleText = (TextView) row.findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(item.getTitle());
		}

		TextView dateText = (TextView) row.findViewById(R.id.date_text);
		if (dateText != null) {
			String pubDate = getRelativeDate(item.getDate());
			dateText.setText(pubDate);
			// An empty date hides the view, so a recycled row never shows the previous episode's
			// date.
			dateText.setVisibility(pubDate.length() > 0 ? View.VISIBLE : View.GONE);
		}

		TextView statusText = (TextView) row.findViewById(R.id.status_text);
		if (statusText != null) {
			CacheState state = cacheStore != null ? cacheStore.getStatus(item.getUri()) : null;
			statusText.setText(state != null ? state.getLabel(context) : "");
		}
		return row;
	}

	private static String getRelativeDate(String pubDate) {
		if (pubDate == null || pubDate.length() == 0) {
			return "";
		}
		Date date = DateParser.parse(pubDate);
		if (date == null) {
			return pubDate;
		}
		// MINUTE_IN_MILLIS is the smallest unit shown, and the two abbreviation flags shorten the
		// unit and month names.
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	}
}
