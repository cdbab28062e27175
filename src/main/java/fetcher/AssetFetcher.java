/*
 * Base for fetchers that read one asset by path. loadData opens it through the subclass's
 * openAsset and keeps the result, cleanup passes that kept result to closeData, and the path
 * serves as the id.
 */
package fetcher;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

import com.bumptech.glide.Priority;

/**
 * 读取Asset的基类
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
  private final String assetPath;
  private final AssetManager assetManager;
  private T data;

  public AssetFetcher(AssetManager assetManager, String assetPath) {
    this.assetManager = assetManager;
    this.assetPath = assetPath;
  }

  @Override
  public T loadData(Priority priority) throws IOException {
    data = openAsset(assetManager, assetPath);
    return data;
  }

  @Override
  public void cleanup() {
    // Nothing to close if loadData never ran or openAsset threw before a result was stored.
    if (data == null) {
      return;
    }
    try {
      closeData(data);
    } catch (IOException e) {
      if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
        Log.v("AssetUriFetcher", "Failed to close data", e);
      }
    }
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  public String getId() {
    return assetPath;
  }

  protected abstract T openAsset(AssetManager assetManager, String path) throws IOException;

  protected abstract void closeData(T data) throws IOException;
}
