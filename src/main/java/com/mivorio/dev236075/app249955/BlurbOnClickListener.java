/*
 * Builds a view intent for a fixed web address and starts it from the context it was given.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's profile page in a browser when the About dialog's logo or banner is
 * tapped.
 */
final class BlurbOnClickListener implements View.OnClickListener {
	private final Context context;

	BlurbOnClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/profile"));
		// NEW_TASK lets the start succeed even when the stored context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
