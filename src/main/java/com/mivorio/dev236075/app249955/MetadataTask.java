/*
 * Reads media tags from an asset file descriptor on an AsyncTask background thread. Unless
 * cancelled, it hands the resulting TrackInfo2 to the listener on the main thread. readMetadata
 * points a MediaMetadataRetriever at the descriptor's byte range, reads the tags through readTags,
 * and releases the retriever in a finally block whether or not reading succeeded.
 */
package com.mivorio.dev236075.app249955;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.FileDescriptor;

public final class MetadataTask extends AsyncTask
  implements CancelableFuture
{
  private TrackInfoListener2 listener;

  public MetadataTask(TrackInfoListener2 paramTrackInfoListener2)
  {
    this.listener = paramTrackInfoListener2;
  }

  private static TrackInfo2 readMetadata(AssetFileDescriptor... paramArrayOfAssetFileDescriptor)
  {
    try
    {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      // A null descriptor, or a data source or tag read that throws a RuntimeException, gives
      // TrackInfo2.empty() instead of an exception.
      if (paramArrayOfAssetFileDescriptor[0] != null)
      {
        try
        {
          AssetFileDescriptor localAssetFileDescriptor = paramArrayOfAssetFileDescriptor[0];
          FileDescriptor fd = localAssetFileDescriptor.getFileDescriptor();
          long fd_start = localAssetFileDescriptor.getStartOffset();
          long fd_length = localAssetFileDescriptor.getLength();
          // The start offset and length limit reading to the asset's byte range within the
          // underlying file.
          retriever.setDataSource(fd, fd_start, fd_length);
          return readTags(retriever);
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (RuntimeException e) {
          e.printStackTrace();
        } finally {
          retriever.release();
        }
      }
      return TrackInfo2.empty();
    }
    catch (Throwable thrown)
    {
      // Any other throwable, such as an Error, is rethrown unchanged.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reads the tags of the retriever's current data source.
   */
  static TrackInfo2 readTags(MediaMetadataRetriever retriever)
  {
    // keys: 7 title, 2 artist, 13 album artist, 1 album, 8 year, 9 duration, 6 genre
    String title = retriever.extractMetadata(7);
    String artist = retriever.extractMetadata(2);
    // If no artist tag is present, the album artist tag is used instead.
    artist = (artist != null ? artist : retriever.extractMetadata(13));
    String album = retriever.extractMetadata(1);
    String year = retriever.extractMetadata(8);
    String duration = retriever.extractMetadata(9);
    String genre = retriever.extractMetadata(6);
    TrackInfo2Builder builder = new TrackInfo2Builder();
    return builder.title(title).artist(artist).album(album).year(year).duration(duration).genre(genre).build();
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // Only the first execute argument is used, and it is cast to AssetFileDescriptor.
    return readMetadata((AssetFileDescriptor)paramArrayOfObject[0]);
  }

  protected final void onCancelled()
  {
    // Clearing the listener, together with the isCancelled check in onPostExecute, keeps a
    // cancelled task from reporting.
    this.listener = null;
  }

  protected final void onPostExecute(Object paramObject)
  {
    TrackInfo2 paramTrackInfo2 = (TrackInfo2)paramObject;
    if ((!isCancelled()) && (this.listener != null))
      this.listener.onTrackInfo(paramTrackInfo2);
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The generic cast is unchecked at run time, so the original throwable propagates as it is.
    // The RuntimeException return type only lets callers write throw in front of the call.
    throw (T)thrown;
  }
}
