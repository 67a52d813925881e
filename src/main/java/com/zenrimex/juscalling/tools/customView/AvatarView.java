/*
 * Avatar widget: a FrameLayout that inflates a layout holding a CircleBottomTextImageView, reads
 * size, letter and bottom-text options from XML attributes, and configures that view. The load
 * overloads all end in the Drawable form, which passes a placeholder and the target view to
 * ImageLoader.loadAvatar. Placeholders are a colored circle showing the label from
 * AvatarHelper.calculateIdenticalName, or a colored circle with a centered drawable resource.
 */
package com.zenrimex.juscalling.tools.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.tools.AvatarHelper;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.ImageLoader;

public class AvatarView extends FrameLayout {

    private CircleBottomTextImageView imageAvatarView;

    private int textSize;
    private int textColor;
    private int size;

    private static final int DEFAULT_CHARACTER_SIZE = 96;
    private static final int DEFAULT_CHARACTER_COLOR = Color.WHITE;

    /**
     * Mutable static default side length in pixels, also the resize target ImageLoader.loadAvatar
     * uses for every avatar.
     */
    public static int avatarSize = 162;

    public AvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        final View view = inflate(context, R.layout.layout_avatar_view, this);
        imageAvatarView = view.findViewById(R.id.imageAvatarView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleAvatarView);
        // Defaults are raw pixels, 96 px for the letter and avatarSize for the side, while the
        // bottom text defaults to 11dp converted with Utils.dip2px.
        textSize = a.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_character_size, DEFAULT_CHARACTER_SIZE);
        textColor = a.getColor(R.styleable.CircleAvatarView_cav_character_color, DEFAULT_CHARACTER_COLOR);
        size = a.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_size,
                avatarSize);
        int bottomTextSize = a.getDimensionPixelSize(R.styleable.CircleAvatarView_cav_bottom_text_size, Utils.dip2px(context, 11f));
        boolean bottomTextShow = a.getBoolean(R.styleable.CircleAvatarView_cav_bottom_text_show, false);
        // The TypedArray is recycled after reading; build() must end the chain because it creates
        // the paint and clip path from the values set before it.
        a.recycle();

        imageAvatarView.setSize(size).setBottomTextSize(bottomTextSize).setBottomTextShow(bottomTextShow).build();
    }

    public void load(String imageUrl, String originalName) {
        // Passes null as identicalIdentifier, so no local file is tried and only the URL is
        // loaded.
        load(imageUrl, null, originalName);
    }

    public void load(String imageUrl, String identicalIdentifier, String originalName) {
        // The placeholder letter and color come from originalName, while identicalIdentifier is
        // only handed on as a local file path.
        load(imageUrl, identicalIdentifier, originalName, newTextDrawable(getContext(), originalName, textSize, textColor, size));
    }

    public void load(String imageUrl, String identicalIdentifier, String originalName, int drawableResourceId) {
        load(imageUrl, identicalIdentifier, originalName, ContextCompat.getDrawable(getContext(), drawableResourceId));
    }

    public void load(String imageUrl, String identicalIdentifier,String originalName, Drawable drawable) {
        // identicalIdentifier becomes loadAvatar's local file path; a non-empty file there wins
        // over imageUrl.
        ImageLoader.loadAvatar(getContext(), imageUrl, identicalIdentifier, drawable, imageAvatarView);
    }

    public void loadWithImagePlaceholder(String imageUrl, String identicalIdentifier, String originalName, int backgroundColor, int imageResourceId) {
        load(imageUrl, identicalIdentifier, originalName, newImageDrawable(getContext(), originalName, size, backgroundColor, imageResourceId));
    }

    /**
     * size is the bitmap's side length in pixels.
     */
    public static Drawable newTextDrawable(Context context, String identicalIdentifier, int textSize, int textColor, int size) {
        return new BitmapDrawable(newTextBitmap(context, identicalIdentifier, textSize, textColor, size));
    }

    public static Bitmap newTextBitmap(Context context, String identicalIdentifier, int textSize, int textColor, int size) {
        // Starts from the default color and switches to the name-derived color only when a label
        // was found, so null or blank names keep the default.
        int backgroundColor = ContextCompat.getColor(context, R.color.avatar_background_color_default);
        identicalIdentifier = AvatarHelper.calculateIdenticalName(identicalIdentifier);
        if (!identicalIdentifier.isEmpty()) {
            backgroundColor = AvatarHelper.getBackgroundColorByName(context.getResources(), identicalIdentifier);
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        // The circle fills the square, and the corners of the new bitmap stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        float roundRadius = size / 2f;
        canvas.drawCircle(roundRadius,roundRadius,roundRadius,paint);

        float textWidth = paint.measureText(identicalIdentifier);
        paint.setColor(textColor);
        // Centers the label: x from its measured width, y by shifting the baseline by half of
        // descent plus ascent. With size 162 the center is 81.
        float x = canvas.getWidth() / 2 - textWidth / 2;
        float y = canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(identicalIdentifier, x, y, paint);

        return bitmap;
    }

    private Drawable newImageDrawable(Context context, String identicalIdentifier, int size, int backgroundColor, int imageResourceId) {
        // -1 asks for the name-derived color as in newTextBitmap; any other value is used as
        // given. Since -1 is also opaque white, white itself always takes this branch.
        if (backgroundColor == -1) {
            backgroundColor = ContextCompat.getColor(context, R.color.avatar_background_color_default);
            identicalIdentifier = AvatarHelper.calculateIdenticalName(identicalIdentifier);
            if (!identicalIdentifier.isEmpty()) {
                backgroundColor = AvatarHelper.getBackgroundColorByName(context.getResources(), identicalIdentifier);
            }
        }

        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        float roundRadius = size / 2f;
        canvas.drawCircle(roundRadius,roundRadius,roundRadius,paint);
        // Decodes with this view's resources, so the method needs an instance, unlike
        // newTextBitmap.
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), imageResourceId);
        // The icon is centered at its decoded size and is not scaled, so an icon larger than
        // size is clipped.
        float left = (size - sourceBitmap.getWidth()) / 2f;
        float top = (size - sourceBitmap.getHeight()) / 2f;
        canvas.drawBitmap(sourceBitmap, left, top, null);
        return new BitmapDrawable(bitmap);
    }

    public void setBottomText(@StringRes int bottomTextResId) {
        // The text is drawn only if bottom text was enabled through the XML attribute.
        imageAvatarView.setBottomText(bottomTextResId);
    }
}
