/*
 * Clears showingTrackInfo on the Podcast4258 screen whenever a button of the dialog it is attached
 * to is clicked, whichever button that is.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogClickListener2
	implements android.content.DialogInterface.OnClickListener
{
	final Podcast4258 podcast;
	
    DialogClickListener2(Podcast4258 podcast)
    {
        this.podcast = podcast;
    }
	
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		podcast.showingTrackInfo = false;
	}
}
