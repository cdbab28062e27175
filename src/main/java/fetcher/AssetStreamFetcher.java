/*
 * Supplies an asset as an InputStream from AssetManager.open; the base class keeps that stream,
 * and closeData closes it during cleanup.
 */
package fetcher;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取Asset的实现类
 */
public class AssetStreamFetcher extends AssetFetcher<InputStream> {

  public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  protected InputStream openAsset(AssetManager assetManager, String assetPath) throws IOException {
    return assetManager.open(assetPath);
  }

  @Override
  protected void closeData(InputStream data) throws IOException {
    data.close();
  }
}
