package com.melverel.box.base;

import android.os.Bundle;

import com.melverel.box.androidclient.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.http.HttpClient;
import app.ui.BaseActivity;

/**
 * Base of the movie pages: starts with a page holding one fragment container (pages with a
 * layout of their own replace it) and makes the image loader their posters use ready.
 */
public class BaseActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ImageLoader.getInstance().isInited()) {
            // posters are fetched the way HttpClient opens connections
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .imageDownloader(new BaseImageDownloader(getApplicationContext()) {
                        @Override
                        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                            HttpURLConnection connection = HttpClient.openUrl(url);
                            connection.setConnectTimeout(connectTimeout);
                            connection.setReadTimeout(readTimeout);
                            return connection;
                        }
                    }).build());
        }
        setContentView(R.layout.layout_of_base_fragment_activity);
    }
}
