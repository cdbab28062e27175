package uri.fd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import fetcher.AssetFileDescriptorFetcher;
import fetcher.DataFetcher;
import fetcher.LocalUriFileDescriptorFetcher;

import loader.FileDescriptorLoader;
import loader.LoaderRegistry;
import loader.ModelLoader;
import loader.ModelLoaderFactory;
import loader.ModelUrl;

public class FileDescriptorUriLoader extends FileDescriptorLoader<ParcelFileDescriptor> {

    public FileDescriptorUriLoader(Context context, ModelLoader<ModelUrl, ParcelFileDescriptor> uriLoader) {
        super(context, uriLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> buildAssetFetcher(Context context, String assetPath) {
        // Asset file descriptors are opened through the application context's AssetManager, not
        // through the context that was passed in.
        return new AssetFileDescriptorFetcher(context.getApplicationContext().getAssets(), assetPath);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> buildUriFetcher(Context context, Uri uri) {
        // Local URIs get a fetcher that is given the context as it was passed in.
        return new LocalUriFileDescriptorFetcher(context, uri);
    }

    public static class Factory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context, LoaderRegistry loaderRegistry) {
            // The registry must be able to build a ModelUrl to ParcelFileDescriptor loader,
            // because this loader is built on top of it.
            return new FileDescriptorUriLoader(context, loaderRegistry.buildModelLoader(ModelUrl.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
        }
    }
}
