/*
 * Narrows Glide's RequestManager so that every request builder it hands out has the GlideRequest
 * type, letting callers chain options typed to GlideRequest. as() builds a GlideRequest directly.
 * The other as, load and download methods delegate to the superclass and cast its result, which
 * holds because the superclass creates its builders through the overridden as(). setRequestOptions
 * makes sure the default options stored in the manager are always GlideOptions.
 */
package it.zaldetro.bbscout.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Extension of RequestManager for customized use.
 */
public class GlideRequests extends RequestManager {
    /**
     * Only forwards to RequestManager. The lifecycle and tree node let Glide pause, resume and
     * clear this manager's requests together with its owner.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                  @NonNull RequestManagerTreeNode treeNode,
                  @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Public as()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // The one place a GlideRequest is constructed; every cast below depends on the superclass
        // routing through here.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions toApply) {
        // The superclass returns this same manager, so the cast only changes the static type to
        // keep chained calls on GlideRequests.
        return (GlideRequests) super.applyDefaultRequestOptions(toApply);
    }

    @Override
    @NonNull
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions toSet) {
        // Replaces the defaults rather than merging them. The value passes through
        // setRequestOptions below, which turns it into GlideOptions.
        return (GlideRequests) super.setDefaultRequestOptions(toSet);
    }

    /**
     * Public asBitmap()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        // Decodes to a Bitmap instead of the Drawable that the load overloads produce.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Public asGif()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif() {
        // Restricts the result to animated GIFs, returned as GifDrawable.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * Public asDrawable()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        // Glide treats a String model as a URL, a file path or a URI string.
        return (GlideRequest<Drawable>) super.load(string);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The id must name a raw or drawable resource of the app.
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Deprecated
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url) {
        // Stays deprecated here, matching the overridden method.
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        // Takes raw encoded image bytes, not decoded pixels.
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Public load()-method of GlideRequests
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Fallback for model types with no typed overload. Glide needs a model loader registered
        // for the model's class to resolve it.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        // Fetches the source data to a File in Glide's cache without decoding it.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        // Same as downloadOnly, with the model supplied in the same call.
        return (GlideRequest<File>) super.download(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<File> asFile() {
        // Asks for the File result type, so no decoding takes place.
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * Uses the options directly if they are GlideOptions, otherwise applies them to new GlideOptions.
     */
    @NonNull
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // An existing GlideOptions is kept as is, and any other RequestOptions is copied onto a
        // fresh GlideOptions, so the stored type is always GlideOptions.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
