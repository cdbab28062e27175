package fetcher;

import java.io.IOException;

import com.bumptech.glide.Priority;

/**
 * An interface for lazily retrieving data that backs a particular load operation.
 * */
public interface DataFetcher<T> extends com.bumptech.glide.load.data.DataFetcher<T> {

  /**
   * Fetches data from which a resource can be decoded.
   */
  T loadData(Priority priority) throws IOException;

  /**
   * Cleanup or recycle any resources used by this data fetcher.
   */
  void cleanup();

  /**
   * A method that will be called when a load is no longer relevant and has been cancelled.
   */
  void cancel();

  /**
   * Returns a String uniquely identifying the data this class will fetch.
   */
  String getId();
}
