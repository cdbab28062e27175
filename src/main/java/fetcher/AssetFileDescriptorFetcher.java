/*
 * Supplies an asset as a ParcelFileDescriptor taken from AssetManager.openFd, and closes that
 * descriptor on cleanup.
 */
package fetcher;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Opens an AssetFileDescriptor for a file in an AssetManager.
 */
public class AssetFileDescriptorFetcher extends AssetFetcher<ParcelFileDescriptor> {

  public AssetFileDescriptorFetcher(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  protected ParcelFileDescriptor openAsset(AssetManager assetManager,
                                           String assetPath) throws IOException {
    // openFd throws IOException when the asset cannot be opened as a descriptor, for example when
    // it is stored compressed in the package.
    return assetManager.openFd(assetPath).getParcelFileDescriptor();
  }

  @Override
  protected void closeData(ParcelFileDescriptor data) throws IOException {
    data.close();
  }
}
