/*
 * Glide model loader that opens a Uri as a ParcelFileDescriptor. UriLoader picks the fetcher from
 * the Uri: asset paths use AssetFileDescriptorFetcher, other local Uris use
 * LocalUriFileDescriptorFetcher, and remaining Uris go to the wrapped GlideUrl loader.
 */
package uri.fd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import fetcher.AssetFileDescriptorFetcher;
import fetcher.DataFetcher;
import fetcher.LocalUriFileDescriptorFetcher;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

public class FileDescriptorUriLoader extends UriLoader<ParcelFileDescriptor> {

    public FileDescriptorUriLoader(Context context, ModelLoader<GlideUrl, ParcelFileDescriptor> uriLoader) {
        super(context, uriLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getAssetPathFetcher(Context context, String assetPath) {
        // Takes assets from the application context rather than from the context passed in.
        return new AssetFileDescriptorFetcher(context.getApplicationContext().getAssets(), assetPath);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> getLocalUriFetcher(Context context, Uri uri) {
        return new LocalUriFileDescriptorFetcher(context, uri);
    }

    public static class Factory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context, GenericLoaderFactory loaderRegistry) {
            // The registry must be able to build a GlideUrl to ParcelFileDescriptor loader,
            // because this loader is built on top of it.
            return new FileDescriptorUriLoader(context, loaderRegistry.buildModelLoader(GlideUrl.class, ParcelFileDescriptor.class));
        }

        /**
         * Empty: the factory keeps no state to release.
         */
        @Override
        public void teardown() {
        }
    }
}
