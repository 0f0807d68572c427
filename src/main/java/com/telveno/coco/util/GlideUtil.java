package com.telveno.coco.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.telveno.coco.common.R;
import com.telveno.library.manager.HttpManager;

/**
 * Image loading with Glide. Server images are fetched with the x-api-key header, as the avatar
 * loads of the screens do.
 */
public class GlideUtil {

    /**
     * Loads an avatar with the default head as placeholder and on error. signature keys the cache,
     * so a new value (for example the current time) loads a changed avatar again.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView, String signature) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.head_sample)
                .error(R.mipmap.head_sample)
                .signature(new ObjectKey(signature == null ? "" : signature));
        Glide.with(context).load(model(url)).apply(options).into(imageView);
    }

    /**
     * With no signature, an avatar cached earlier keeps showing even if the image at url has
     * changed.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        loadAvatar(context, url, imageView, null);
    }

    /**
     * Loads a picture from a URL or a local file path.
     */
    public static void load(Context context, String src, ImageView imageView) {
        Glide.with(context).load(model(src)).into(imageView);
    }

    /**
     * An http(s) URL gets the x-api-key header; anything else (a file path) is loaded as it is.
     */
    private static Object model(String src) {
        if (!TextUtils.isEmpty(src) && (src.startsWith("http://") || src.startsWith("https://"))) {
            return new GlideUrl(src, new LazyHeaders.Builder().addHeader("x-api-key", HttpManager.X_API_KEY).build());
        }
        return src;
    }
}
