/*
 * Clears showingTrackInfo on the Podcast4258 screen when the dialog this listener is attached to
 * is cancelled.
 */
package com.mivorio.dev236075.app249955;

import android.content.DialogInterface;

final class DialogCancelListener3
	implements DialogInterface.OnCancelListener
{
	final Podcast4258 podcast;
	
    DialogCancelListener3(Podcast4258 podcast)
    {
        this.podcast = podcast;
    }
    
	public final void onCancel(DialogInterface dialog)
	{
		podcast.showingTrackInfo = false;
	}
}
