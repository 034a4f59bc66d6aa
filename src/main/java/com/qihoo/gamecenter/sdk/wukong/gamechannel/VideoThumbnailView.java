/*
 * Builds and fills one stream card: a 150dp cover image with category and audience labels laid
 * over it, then the author's avatar, name, online icon and title. bind copies a VideoInfo into
 * these views, chooses which URL the cover loads, and starts the avatar path. That path runs from
 * loadAvatar through the image loader's completion callback to applyBlur. applyBlur blurs the
 * bitmap on a worker thread and posts the result back to the main thread. avatarUrl and
 * blurredBitmap are shared along this path: the URL lets a late blur for an earlier bind be
 * dropped, and the old blurred bitmap is recycled before a new one replaces it.
 */
package com.qihoo.gamecenter.sdk.wukong.gamechannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.common.utils.BitmapUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.lib.imageloader.assist.LoadFailReason;
import com.qihoo.gamecenter.sdk.lib.imageloader.listener.ImageLoadListener;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

public class VideoThumbnailView extends RelativeLayout {
    public ImageView coverImage;
    public ImageView onlineIcon;
    private ImageView avatarView;
    private ImageView avatarLoadView;
    public TextView authorName;
    public TextView audienceCountText;
    public TextView categoryLabel;
    public TextView titleText;
    /**
     * The bitmap currently shown in avatarView, if any. It is recycled when replaced, so no other
     * view may keep drawing it.
     */
    private Bitmap blurredBitmap = null;
    // The avatar URL of the item bound last; a blur of an earlier item's avatar is dropped.
    private String avatarUrl = null;

    public VideoThumbnailView(Context context) {
        super(context);
        buildViews(context);
    }

    /**
     * Swaps avatarView to another drawable before recycling, because a view that draws a recycled
     * bitmap throws. Does nothing when there is no bitmap or it is already recycled.
     */
    private synchronized void recycleBitmap() {
        if (!(this.blurredBitmap == null || this.blurredBitmap.isRecycled())) {
            ImageLoader.getInstance(getContext()).setDrawable(this.avatarView, 4195174);
            this.blurredBitmap.recycle();
            this.blurredBitmap = null;
        }
    }

    private void buildViews(Context context) {
        addView(createCoverLayout(context));
        addView(createInfoLayout(context));
    }

    // Processes the bitmap off the main thread, then shows it in the avatar view.
    private void applyBlur(final Bitmap srcBitmap) {
        if (srcBitmap != null) {
            // Captured when the load completes, before the worker starts. The posted step compares
            // it with the field to detect a newer bind.
            final String url = this.avatarUrl;
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // BitmapUtil.blur runs here, off the main thread. A null return posts nothing,
                    // so avatarView keeps what it showed before.
                    final Bitmap blurBitmap = BitmapUtil.blur(srcBitmap);
                    if (blurBitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // For example, a recycled card is bound to avatar A and then to B.
                                // A's blur arrives carrying url A while the field holds B, so it
                                // returns and A's blurred bitmap is never shown.
                                if (!TextUtils.equals(url, VideoThumbnailView.this.avatarUrl)) {
                                    return;
                                }
                                // The old blur is released before the new one is stored, so each
                                // view holds at most one blurred bitmap.
                                VideoThumbnailView.this.recycleBitmap();
                                VideoThumbnailView.this.blurredBitmap = blurBitmap;
                                VideoThumbnailView.this.avatarView.setImageDrawable(new BitmapDrawable(VideoThumbnailView.this.blurredBitmap));
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // The avatar is loaded into a detached view; the loaded bitmap is passed on to applyBlur.
    private void loadAvatar(String url) {
        // Stored before the empty check, so an empty URL also makes any pending blur for the
        // previous avatar stale.
        this.avatarUrl = url;
        if (TextUtils.isEmpty(url)) {
            // With no URL, the avatar gets the loader's drawable directly and no blur runs.
            ImageLoader.getInstance(getContext()).setDrawable(this.avatarView, 4195174);
            return;
        }
        ImageLoader loader = ImageLoader.getInstance(getContext());
        // Loading into avatarLoadView leaves the visible avatarView untouched until the blurred
        // bitmap is ready. Failure or cancellation therefore leaves the avatar showing whatever it
        // had before.
        ImageView imageView = this.avatarLoadView;
        int defaultRes = 4195174;
        loader.loadImage(imageView, url, defaultRes, defaultRes, defaultRes, new ImageLoadListener() {
            @Override
            public void onLoadStarted(String str, View view) {
            }

            @Override
            public void onLoadFailed(String str, View view, LoadFailReason failReason) {
            }

            @Override
            public void onLoadComplete(String str, View view, Bitmap loadedImage) {
                VideoThumbnailView.this.applyBlur(loadedImage);
            }

            @Override
            public void onLoadCancelled(String imageUri, View view) {
            }
        }, null);
    }

    private View createCoverLayout(Context context) {
        FrameLayout coverLayout = new FrameLayout(context);
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.coverImage = new ImageView(context);
        // The cover is fixed at 150dp high and center-cropped to fill the width.
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 150.0f));
        this.coverImage.setLayoutParams(coverParams);
        this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverLayout.addView(this.coverImage);
        View tagLayout = createTagLayout(context);
        FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagLayout.setLayoutParams(tagParams);
        // The labels sit 52dp above the bottom edge of the cover frame.
        tagParams.gravity = Gravity.BOTTOM;
        tagParams.bottomMargin = DisplayUtil.dip2px(context, 52.0f);
        coverLayout.addView(tagLayout);
        return coverLayout;
    }

    private View createInfoLayout(Context context) {
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.addView(createAuthorLayout(context));
        infoLayout.addView(createTitleView(context));
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 150 minus 135 puts the info block 15dp above the cover's bottom edge, so the avatar row
        // overlaps the cover.
        infoLayoutParams.topMargin = DisplayUtil.dip2px(context, 135.0f);
        infoLayoutParams.leftMargin = DisplayUtil.dip2px(context, 8.0f);
        infoLayout.setLayoutParams(infoLayoutParams);
        return infoLayout;
    }

    /**
     * Both labels built here get the same style: white 10dp text scaled by
     * DisplayUtil.scaleTextSize, 4dp side padding, a single line ending in an ellipsis, and a
     * drawable set through ImageLoader.setDrawable.
     */
    private View createTagLayout(Context context) {
        RelativeLayout tagLayout = new RelativeLayout(context);
        this.categoryLabel = new TextView(context);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The category label sits in the top-right corner, 7dp down and 3dp in.
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        labelParams.topMargin = DisplayUtil.dip2px(context, 7.0f);
        labelParams.rightMargin = DisplayUtil.dip2px(context, 3.0f);
        this.categoryLabel.setPadding(DisplayUtil.dip2px(context, 4.0f), 0, DisplayUtil.dip2px(context, 4.0f), 0);
        this.categoryLabel.setGravity(Gravity.CENTER);
        this.categoryLabel.setLayoutParams(labelParams);
        this.categoryLabel.setIncludeFontPadding(false);
        this.categoryLabel.setTextColor(Color.WHITE);
        this.categoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 10.0f));
        this.categoryLabel.setSingleLine(true);
        this.categoryLabel.setEllipsize(TextUtils.TruncateAt.END);
        ImageLoader categoryLoader = ImageLoader.getInstance(getContext());
        categoryLoader.setDrawable(this.categoryLabel, 12583860);
        tagLayout.addView(this.categoryLabel);
        this.audienceCountText = new TextView(context);
        RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The audience count sits bottom-right, below the category label.
        labelParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        labelParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        labelParams2.bottomMargin = DisplayUtil.dip2px(context, 4.0f);
        labelParams2.rightMargin = DisplayUtil.dip2px(context, 3.0f);
        this.audienceCountText.setPadding(DisplayUtil.dip2px(context, 4.0f), 0, DisplayUtil.dip2px(context, 4.0f), 0);
        this.audienceCountText.setGravity(Gravity.CENTER);
        this.audienceCountText.setLayoutParams(labelParams2);
        this.audienceCountText.setIncludeFontPadding(false);
        this.audienceCountText.setTextColor(Color.WHITE);
        this.audienceCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 10.0f));
        this.audienceCountText.setSingleLine(true);
        this.audienceCountText.setEllipsize(TextUtils.TruncateAt.END);
        ImageLoader countLoader = ImageLoader.getInstance(getContext());
        countLoader.setDrawable(this.audienceCountText, 12583860);
        tagLayout.addView(this.audienceCountText);
        return tagLayout;
    }

    private View createTitleView(Context context) {
        this.titleText = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.titleText.setLayoutParams(titleParams);
        this.titleText.setIncludeFontPadding(false);
        this.titleText.setTextColor(-11046777);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12.0f));
        this.titleText.setSingleLine(true);
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        return this.titleText;
    }

    private View createAuthorLayout(Context context) {
        LinearLayout authorLayout = new LinearLayout(context);
        authorLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout avatarRelativeLayout = new RelativeLayout(context);
        this.avatarView = new ImageView(context);
        this.avatarLoadView = new ImageView(context);
        // Added first, so avatarView, added next, draws over it. The 27dp avatar centred in the
        // 32dp box leaves 2.5dp of this view on each side.
        avatarRelativeLayout.addView(new AuthorImageCicleView(context));
        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 27.0f), DisplayUtil.dip2px(context, 27.0f));
        avatarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.avatarView.setLayoutParams(avatarLayoutParams);
        avatarRelativeLayout.addView(this.avatarView);
        avatarRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 32.0f), DisplayUtil.dip2px(context, 32.0f)));
        authorLayout.addView(avatarRelativeLayout);
        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.gravity = Gravity.BOTTOM;
        // Bottom gravity inside the 32dp author row lines the name up with the lower edge of the
        // avatar box.
        authorLayout.addView(nameLayout, nameLayoutParams);
        this.authorName = new TextView(context);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.rightMargin = DisplayUtil.dip2px(context, 4.0f);
        this.authorName.setLayoutParams(nameParams);
        this.authorName.setIncludeFontPadding(false);
        this.authorName.setPadding(0, 0, 0, 0);
        this.authorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 10.0f));
        this.authorName.setTextColor(-7494476);
        this.authorName.setSingleLine(true);
        this.authorName.setEllipsize(TextUtils.TruncateAt.END);
        nameLayout.addView(this.authorName);
        this.onlineIcon = new ImageView(context);
        // An 11dp icon, stretched by FIT_XY and vertically centred beside the name.
        LinearLayout.LayoutParams onlineIconParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 11.0f), DisplayUtil.dip2px(context, 11.0f));
        onlineIconParams.gravity = Gravity.CENTER_VERTICAL;
        this.onlineIcon.setLayoutParams(onlineIconParams);
        this.onlineIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        nameLayout.addView(this.onlineIcon);
        // A fixed 32dp height to match the avatar box, with 8dp left before the title.
        LinearLayout.LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 32.0f));
        authorLayoutParams.bottomMargin = DisplayUtil.dip2px(context, 8.0f);
        authorLayout.setLayoutParams(authorLayoutParams);
        return authorLayout;
    }

    public void bind(VideoInfo info, String key) {
        WukongLog.debug("VideoThumbnailView", "updateFromInfo: ", info);
        // A null info hides the card with INVISIBLE, which keeps its space in the row. The
        // previous text, images and avatarUrl stay in place.
        if (info == null) {
            setVisibility(View.INVISIBLE);
            return;
        }
        // Started before the text is set. The avatar arrives later through the blur path, while
        // the text below is set at once.
        loadAvatar(info.authorAvatar);
        setVisibility(View.VISIBLE);
        this.authorName.setText(info.author);
        // A null audienceCount is shown as the text "null" followed by the suffix, because of
        // String.valueOf.
        this.audienceCountText.setText(String.valueOf(info.audienceCount) + "在线");
        this.titleText.setText(info.title);
        // A null or empty category hides the label with GONE. A recycled card shows it again for
        // the next item that has a category.
        if (TextUtils.isEmpty(info.categoryName)) {
            this.categoryLabel.setVisibility(View.GONE);
        } else {
            this.categoryLabel.setVisibility(View.VISIBLE);
            this.categoryLabel.setText(info.categoryName);
        }
        ImageLoader iconLoader = ImageLoader.getInstance(getContext());
        // The icon depends only on male, which is true only for sex "0".
        iconLoader.setDrawable(this.onlineIcon, info.male ? 4195177 : 4195192);
        String imgUrl = info.thumbnailUrl;
        LiveLog.logWithTag("jw", "coverP:" + info.coverUrl);
        // The "qgmw" category prefers the author's cover photo over the stream thumbnail
        if ("qgmw".equals(info.categoryEnglishName) && !TextUtils.isEmpty(info.coverUrl)) {
            imgUrl = info.coverUrl;
        }
        LiveLog.logWithTag("jw", "category:" + info.categoryEnglishName + ",img url:" + imgUrl);
        ImageLoader coverLoader = ImageLoader.getInstance(getContext());
        // If thumbnailUrl is empty and no qgmw cover applies, the cover gets a fixed drawable and
        // no network load starts.
        if (TextUtils.isEmpty(imgUrl)) {
            coverLoader.setDrawable(this.coverImage, 12583863);
        } else {
            coverLoader.loadImage(this.coverImage, imgUrl, 12583863, 12583863, 12583863);
        }
    }
}
