/*
 * Shows one CloudFile as a row with a cover, a title and an optional description. The child views
 * are looked up in onFinishInflate, so changeOutInfo works only after inflation. The cover is
 * first read synchronously from a local file path that ResourcePathGenerator derives from the
 * cover URL. On a miss, a default drawable is shown while SSImageLoader fetches the URL, and the
 * result is saved to that path so later binds find it.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.gartetor.cloud.CloudFile;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;

public class CloudDiskView extends RelativeLayout {

    private ImageView ivCover;
    private TextView tvTitle;
    private TextView tvDescription;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private CloudFile cloudFile;

    public CloudDiskView(Context context) {
        this(context, null);
    }

    public CloudDiskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudDiskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // IDs are resolved by name through Res at run time, so the inflated layout must contain
        // ivCover, tvTitle and tvDescription.
        ivCover = (ImageView) Util.v(this, Res.getId(getContext(), "ivCover"));
        tvTitle = (TextView) Util.v(this, Res.getId(getContext(), "tvTitle"));
        tvDescription = (TextView) Util.v(this, Res.getId(getContext(), "tvDescription"));
    }
    
    public void changeOutInfo(CloudFile cloudFile) {
        // The argument must be non-null because equals is called on it. When the argument is equal
        // to the held file, the instance already held is kept.
        if (!cloudFile.equals(this.cloudFile))
            this.cloudFile = cloudFile;
        
        tvTitle.setText(cloudFile.getName());
        // A null or empty description hides the row with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(cloudFile.getDescription())) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(cloudFile.getDescription());
        }
        
        // path is final because the async listener below uses it as the target for saving the
        // image.
        final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(cloudFile.getCover());
        Bitmap bmp = mImageLoader.loadLocalImageSync(path);
        if (bmp != null) {
            ivCover.setImageBitmap(bmp);
        } else {
            ivCover.setImageResource(Res.getDrawableId(getContext(), "cloud_disk_default"));
            mImageLoader.loadImage(cloudFile.getCover(), new SimpleOnLoadingListener() {
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        ivCover.setImageBitmap(loadedImage);
                        
                        // Writing the PNG to the same path lets the next loadLocalImageSync for
                        // this cover succeed without calling loadImage again.
                        Utils.savePNG(loadedImage, path);
                    }
                };
            });
        }
    }

    public CloudFile getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }

}
