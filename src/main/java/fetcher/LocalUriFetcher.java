/*
 * Base for fetchers that open a local content Uri through the app's ContentResolver. loadData gets
 * the resolver, leaves opening to the subclass's openDescriptor and keeps the result, and cleanup
 * hands that result to closeData. The Uri's string form is the id.
 */
package fetcher;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.bumptech.glide.Priority;

/**
 * An abstract class for retrieving data from local Content Uri.
 */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
  private final Uri uri;
  private final Context context;
  private T data;


  public LocalUriFetcher(Context context, Uri uri) {
    // Keeps the application context, not the caller's, so a fetcher that is held for a long time
    // does not keep an activity alive.
    this.context = context.getApplicationContext();
    this.uri = uri;
  }

  @Override
  public final T loadData(Priority priority) throws FileNotFoundException {
    final ContentResolver contentResolver = context.getContentResolver();
    data = openDescriptor(uri, contentResolver);
    return data;
  }

  @Override
  public void cleanup() {
    if (data != null) {
      try {
        closeData(data);
      } catch (IOException e) {
        // A close failure is swallowed, and it is logged only when verbose logging is on for this
        // tag.
        if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) Log.v("LocalUriFetcher", "failed to close data", e);
      }
    }
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  public String getId() {
    return uri.toString();
  }

  protected abstract T openDescriptor(Uri uri,
                                      ContentResolver contentResolver) throws FileNotFoundException;

  protected abstract void closeData(T data) throws IOException;
}
