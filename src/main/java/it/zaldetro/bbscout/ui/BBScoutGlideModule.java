/*
 * Appends to Glide's registry a loader that reads a Firebase StorageReference as an InputStream,
 * so a storage reference can be given to a Glide load directly. Only component registration is
 * overridden, so every other option keeps AppGlideModule's behaviour.
 */
package it.zaldetro.bbscout.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Lets Glide load player photos straight from a Firebase Storage reference.
 */
@GlideModule
public final class BBScoutGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
