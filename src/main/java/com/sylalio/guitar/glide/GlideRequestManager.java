/*
 * A RequestManager whose builder factory creates GlideRequestBuilder, so asBitmap, asDrawable and
 * load(String) hand back that subclass. Its default options are always stored as
 * GlideRequestOptions.
 */
package com.sylalio.guitar.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }


    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Options of any other type are first copied into a new GlideRequestOptions, so whatever
        // the base class reads back later is this subclass. For example, a plain RequestOptions
        // from centerCropTransform() gets wrapped this way.
        if (!(toSet instanceof GlideRequestOptions)) {
            toSet = new GlideRequestOptions().apply(toSet);
        }
        super.setRequestOptions(toSet);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // In Glide, asBitmap, asDrawable and load(String) all go through as(...), which is why the
        // casts in the overrides above hold. The glide and context fields used here are inherited
        // from RequestManager.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }
}
