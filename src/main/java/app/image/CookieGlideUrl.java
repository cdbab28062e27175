/*
 * Builds a Glide URL whose requests carry the current session cookie and the client's User-Agent.
 * The headers are built once per constructor call, and the Cookie header is sent empty when no
 * account is signed in.
 */
package app.image;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.melverel.box.androidclient.DiskApplication;
import com.melverel.box.user.Account;

import app.http.HttpClient;

/**
 * 带Cookie和User-Agent请求头的图片网络地址
 */
public class CookieGlideUrl extends GlideUrl {

    private static LazyHeaders buildHeaders(){
        final String cookie;
        Account account = DiskApplication.getInstance().getAccount();
        if(account != null) {
            cookie = HttpClient.currentCookie();
        } else {
            cookie = "";
        }

        return new LazyHeaders.Builder()
                .addHeader("Cookie", cookie)
                .addHeader("User-Agent", HttpClient.userAgent)
                .build();
    }

    public CookieGlideUrl(String url) {
        super(url, buildHeaders());
    }

}
