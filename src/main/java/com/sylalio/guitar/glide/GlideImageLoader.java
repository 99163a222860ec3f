/*
 * Static helper that loads a URL into an ImageView through Glide, with the request bound to the
 * given context and no transition animation.
 */
package com.sylalio.guitar.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader {
    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .into(imageView);
    }
}
