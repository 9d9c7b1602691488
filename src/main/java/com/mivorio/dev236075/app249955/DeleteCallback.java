/*
 * Handles the result of deleting a cached file for the service. On success the file is marked
 * unavailable, its status is set to READY, and the deletion is broadcast. On failure an error
 * message is broadcast, formatted with the display name.
 */
package com.mivorio.dev236075.app249955;

final class DeleteCallback
  implements ResultCallback
{
  final String displayName;
  final String filename;
  final AudioCacheService service;

  DeleteCallback(AudioCacheService paramAudioCacheService, String paramString1, String paramString2)
  {
    this.service = paramAudioCacheService;
    this.filename = paramString1;
    this.displayName = paramString2;
  }

  public final void onResult(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.service.cache.setAvailable(this.filename, false);
      this.service.cache.setStatus(this.filename, CacheState.READY);
      this.service.broadcastDeleted(this.filename, this.displayName);
      return;
    }
    this.service.broadcastErrorMessage(this.filename, this.service.getString(R.string.unable_to_delete_file, new Object[] { this.displayName }));
  }
}
