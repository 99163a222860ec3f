package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.sylalio.guitar.glide.BasisGlideModules;
import com.sylalio.guitar.glide.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand: it stands where Glide's annotation processor (not run in this build) would
 * generate it. Glide looks this class up by name, applies BasisGlideModules through it and builds
 * every RequestManager as a GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BasisGlideModules appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new BasisGlideModules();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return (glide, lifecycle, treeNode, context) ->
                new GlideRequestManager(glide, lifecycle, treeNode, context);
    }
}
