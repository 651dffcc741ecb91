/*
 * Connects Glide's generated-module hooks to the app's BBScoutGlideModule. applyOptions,
 * registerComponents and isManifestParsingEnabled each forward to one module instance, and no
 * module class is excluded. The request-manager factory builds GlideRequests, so every
 * RequestManager Glide hands out is a GlideRequests, and that is what lets GlideApp.with cast the
 * result of Glide.with.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import it.zaldetro.bbscout.ui.BBScoutGlideModule;
import it.zaldetro.bbscout.ui.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's @GlideModule: Glide finds it by name,
 * runs BBScoutGlideModule through it and makes every RequestManager a GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance, created with this object, serves every forwarded call.
     */
    private final BBScoutGlideModule appGlideModule = new BBScoutGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Each build call makes a new GlideRequests, bound to the lifecycle and tree node
                // that Glide passes in.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
