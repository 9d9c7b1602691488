/*
 * Requests and releases audio focus through the system audio manager, with this object as the
 * focus listener. It turns focus-change codes into calls on a FocusCallback.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
  implements AudioManager.OnAudioFocusChangeListener
{
  FocusCallback callback;
  AudioManager mgr;

  public AudioFocusHelper(Context paramContext, FocusCallback paramFocusCallback)
  {
    this.mgr = ((AudioManager)paramContext.getSystemService("audio"));
    this.callback = paramFocusCallback;
  }

  public final boolean abandonFocus()
  {
    // Returns true only when the manager answers 1.
    return 1 == this.mgr.abandonAudioFocus(this);
  }

  public final boolean requestFocus(int paramInt)
  {
    // Requests focus on stream 3, with paramInt passed as the focus hint. Returns true only when
    // the result is 1.
    return 1 == this.mgr.requestAudioFocus(this, 3, paramInt);
  }

  public final void onAudioFocusChange(int paramInt)
  {
    if (this.callback == null)
      return;
    // Code -3 reports a loss with true, codes -1 and -2 report a loss with false, and code 1
    // reaches onFocusGain below. Code 0 and any other code are ignored.
    switch (paramInt)
    {
    case 0:
    default:
      return;
    case -3:
      this.callback.onFocusLoss(true);
      return;
    case -1:
    case -2:
      this.callback.onFocusLoss(false);
      return;
    case 1:
    }
    this.callback.onFocusGain();
  }
}
