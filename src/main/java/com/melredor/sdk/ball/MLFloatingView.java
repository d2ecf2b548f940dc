/*
 * Concrete floating ball that inflates the icon layout into itself and picks its logo from the
 * cached main host of the current channel. It follows the channel's "childId@" entries for up to
 * two levels to choose which "mainHost@" key to read. It uses the default logo when no host is
 * found, when the host does not start with "http", or when it matches none of the known domains.
 * It also lets callers change the icon and its transparency.
 */
package com.melredor.sdk.ball;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

public class MLFloatingView extends FloatingMagnetView {

    private final LinearLayout imageLayout;
    private final ImageView imageView;

    public MLFloatingView(@NonNull Context context) {
        // Layouts, ids and drawables are looked up by name through ResourceHelper rather than
        // through R constants.
        this(context, ResourceHelper.getIdentifier(context, "R.layout.ml_float_icon_view"));

    }

    public MLFloatingView(@NonNull Context context, @LayoutRes int resource) {
        super(context, null);
        inflate(context, resource, this);
        imageView = (ImageView) findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_float_img"));
        imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.default_float_logo"));

        // Example: if channel A caches childId@A = B and childId@B = C, the host comes from
        // mainHost@C. With only childId@A = B it comes from mainHost@B, and with neither it comes
        // from mainHost@A.
        String childid = MLSDK.getInstance().getCache("childId@" + MLSDK.getInstance().getCurrChannel());
        String mainHost;
        if (childid != null && childid.length() > 0) {
            String grandchildId = MLSDK.getInstance().getCache("childId@" + childid);
            if (grandchildId != null && grandchildId.length() > 0) {
                mainHost = MLSDK.getInstance().getCache("mainHost@" + grandchildId);
            } else {
                mainHost = MLSDK.getInstance().getCache("mainHost@" + childid);
            }
        } else {
            mainHost = MLSDK.getInstance().getCache("mainHost@" + MLSDK.getInstance().getCurrChannel());
        }

        // Domains are tested with contains() in this order, so the first match decides the logo.
        if (mainHost != null && mainHost.startsWith("http")) {
            if (mainHost.contains("brand-one.example")) {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.ml_float_logo"));
            } else if (mainHost.contains("brand-two.example")) {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.cs_float_logo"));
            } else if (mainHost.contains("brand-three.example")) {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.ms_float_logo"));
            } else if (mainHost.contains("brand-four.example")) {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.sd_float_logo"));
            } else if (mainHost.contains("brand-five.example")) {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.ht_float_logo"));
            } else if (mainHost.contains("brand-six.example")) {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.ym_float_logo"));
            } else {
                imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.default_float_logo"));
            }
        } else {
            imageView.setImageResource(ResourceHelper.getIdentifier(context, "R.drawable.default_float_logo"));
        }

        imageLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_float_img_lay"));
    }

    /**
     * Returns 0 when the image view was not found; before layout getWidth() is also 0.
     */
    public int getImageWidth() {
        if (imageView == null)
            return 0;
        return imageView.getWidth();
    }

    public void setIconImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Only the image fades, not the whole window, and any exception from setAlpha is swallowed.
     */
    public void setImageAlaph(float a) {
        try {
            imageView.setAlpha(a);
        } catch (Exception e) {
        }
    }

}
