/*
 * Opens a content Uri read-only as an AssetFileDescriptor and returns the ParcelFileDescriptor
 * under it, which the base class closes on cleanup.
 */
package fetcher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens a {@link ParcelFileDescriptor} for a local content {@link Uri}.
 */
public class LocalUriFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {
  public LocalUriFileDescriptorFetcher(Context context, Uri uri) {
    super(context, uri);
  }

  @Override
  protected ParcelFileDescriptor openDescriptor(Uri uri,
                                                ContentResolver contentResolver) throws FileNotFoundException {
    // Closing the AssetFileDescriptor here would also close the ParcelFileDescriptor being
    // returned, so it is left open and the resource warning is suppressed.
    @SuppressWarnings("resource")
    final AssetFileDescriptor assetFd = contentResolver.openAssetFileDescriptor(uri, "r");
    return assetFd.getParcelFileDescriptor();
  }

  @Override
  protected void closeData(ParcelFileDescriptor data) throws IOException {
    data.close();
  }
}
