/*
 * Loads an avatar into an ImageView with Picasso, cropped to a circle, resized to the square
 * AvatarView.avatarSize, and with the given drawable shown until the image arrives. loadAvatar
 * prefers a non-empty local file and otherwise loads the address normalised by formatUrl.
 */
package com.zenrimex.juscalling.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrimex.juscalling.tools.customView.AvatarView;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class ImageLoader {

    private static volatile ImageLoader singleton = null;

    private static final char KEY_SEPARATOR = '\n';
    private static final int KEY_PADDING = 50;

    private PicassoCache cache;
    private OkHttpClient client;
    private Cache okHttpCache;

    private static final StringBuilder KEY_BUILDER = new StringBuilder();


    public static void loadAvatar(Context context,
                                  String imageUrl,
                                  String originalName,
                                  Drawable drawable,
                                  ImageView imageAvatarView) {
        File file = null;
        // originalName is treated as a local file path; a missing or zero-length file falls back
        // to the URL.
        if (!TextUtils.isEmpty(originalName)) {
            File f = new File(originalName);
            if(f.exists() && f.length() > 0){
                file = f;
            }
        }
        if (file != null) {
            Picasso.with(context)
                    .load(file)
                    .placeholder(drawable)
                    .transform(new CropCircleTransformation())
                    .resize(AvatarView.avatarSize, AvatarView.avatarSize)
                    .into(imageAvatarView);
        } else {
            Picasso.with(context)
                    .load(formatUrl(imageUrl))
                    .placeholder(drawable)
                    .transform(new CropCircleTransformation())
                    .resize(AvatarView.avatarSize, AvatarView.avatarSize)
                    .into(imageAvatarView);
        }
    }

    public static String formatUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http") &&
                !url.toLowerCase().startsWith("file:") &&
                !url.toLowerCase().startsWith("android.resource:")) {
            url = "http://" + url;
        }
        // Null or empty input is replaced by a fixed non-empty URL, so Picasso is never given an
        // empty path.
        if (TextUtils.isEmpty(url)) {
            url = "http://123";
        }
        return url.trim();
    }

    /**
     * Callback pair for the start and end of an image load; onLoadFinished receives the loaded
     * URL.
     */
    public interface ImageLoadListener {

        void onLoadStart();

        void onLoadFinished(String url);
    }
}
