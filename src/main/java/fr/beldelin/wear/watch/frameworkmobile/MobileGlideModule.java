package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The app's Glide module (Glide generates {@code GlideApp} from it): images load from URLs,
 * resources and Firebase Storage references.
 */
@GlideModule
public final class MobileGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.append(StorageReference.class, InputStream.class, new StorageReferenceLoader.Factory());
    }

    /**
     * Loads the bytes of a Firebase Storage object.
     */
    static class StorageReferenceLoader implements ModelLoader<StorageReference, InputStream> {
        private static final long MAX_DOWNLOAD_BYTES = 10 * 1024 * 1024;

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull final StorageReference reference, int width, int height,
                                                   @NonNull Options options) {
            return new LoadData<>(new ObjectKey(reference), new DataFetcher<InputStream>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                    try {
                        byte[] bytes = Tasks.await(reference.getBytes(MAX_DOWNLOAD_BYTES));
                        callback.onDataReady(new ByteArrayInputStream(bytes));
                    } catch (Exception e) {
                        callback.onLoadFailed(e);
                    }
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @NonNull
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    return DataSource.REMOTE;
                }
            });
        }

        @Override
        public boolean handles(@NonNull StorageReference reference) {
            return true;
        }

        static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
            @NonNull
            @Override
            public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new StorageReferenceLoader();
            }

            @Override
            public void teardown() {
            }
        }
    }
}
