/*
 * Floating button that inflates a layout into itself and finds its icon image and container by
 * resource name, giving that content FloatingMagnetView's drag and snap behavior.
 */
package com.lorrato.sdk.ball;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvador.utils.ResourceHelper;

public class MLFloatingView extends FloatingMagnetView {
    private final LinearLayout imageLayout;
    private final ImageView iconImage;

    public MLFloatingView(@NonNull Context context) {
        this(context, ResourceHelper.getIdentifier(context, "R.layout.ml_float_icon_view"));
    }

    public MLFloatingView(@NonNull Context context, @LayoutRes int resource) {
    	super(context, null);
        // Inflating into this view must precede the lookups, which search its children; if the
        // layout lacks ml_float_img, iconImage is null and setIconImage throws.
        inflate(context, resource, this);
		iconImage = (ImageView) findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_float_img"));
		imageLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_float_img_lay"));
    }
    
    public void setIconImage(@DrawableRes int resId) {
        iconImage.setImageResource(resId);
    }
}
