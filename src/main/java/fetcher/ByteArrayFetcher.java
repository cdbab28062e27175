/*
 * Serves an in-memory byte array as a stream under an id chosen by the caller; nothing is opened,
 * so cleanup and cancel have nothing to do.
 */
package fetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.bumptech.glide.Priority;

/**
 * 声明了一个类ByteArrayFetcher
 * 该类实现了DataFetcher< InputStream >接口
 * 具有以下成员变量：data（类型为字节数组）和id（类型为字符串）
 * 该类的构造函数接受data和id作为参数，并将它们初始化为成员变量
 * 重写了cleanup、loadData、cancel和getId方法，并提供了相应的实现
 */
public class ByteArrayFetcher implements DataFetcher<InputStream> {
  private final byte[] data;
  private final String id;

  public ByteArrayFetcher(byte[] data, String id) {
    this.data = data;
    this.id = id;
  }

  @Override
  public void cleanup() {
    // Do nothing.
  }

  @Override
  public InputStream loadData(Priority priority) {
    // Each call wraps the same array in a new stream, so every load starts reading at byte zero.
    return new ByteArrayInputStream(data);
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  public String getId() {
    return id;
  }
}
