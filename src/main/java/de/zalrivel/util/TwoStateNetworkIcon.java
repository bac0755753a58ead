/*
 * Frame layout holding two network-loaded images, a normal icon and an active icon, and showing
 * one of them according to the view's activated state. init must run after the children with ids
 * icon and icon_active exist and before any setter or setActivated call, because those use the
 * fields it fills.
 */
package de.zalrivel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import de.zalrivel.R;

public class TwoStateNetworkIcon extends FrameLayout
{
    private final static String TAG = "TwoStateNetworkIcon";

    NetworkImageView icon;
    NetworkImageView iconActive;

    public TwoStateNetworkIcon(Context context)
    {
        super(context);
    }

    public void init()
    {
        icon = (NetworkImageView) findViewById(R.id.icon);
        iconActive = (NetworkImageView) findViewById(R.id.icon_active);
    }

    public TwoStateNetworkIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TwoStateNetworkIcon(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setUrl(String url, ImageLoader loader)
    {
        // The image is loaded by Volley's NetworkImageView through the given ImageLoader.
        icon.setImageUrl(url, loader);
    }

    public void setUrlActive(String url, ImageLoader loader)
    {
        iconActive.setImageUrl(url, loader);
    }

    public void setDefaultIcon(int resourceId)
    {
        icon.setDefaultImageResId(resourceId);
    }


    public void setDefaultActiveIcon(int resourceId)
    {
        iconActive.setDefaultImageResId(resourceId);
    }

    @Override
    public void setActivated(boolean activated)
    {
        super.setActivated(activated);
        if (activated)
        {
            // INVISIBLE instead of GONE keeps the hidden image's layout space, so switching state
            // does not change the view's size.
            icon.setVisibility(INVISIBLE);
            iconActive.setVisibility(VISIBLE);
        }
        else
        {
            icon.setVisibility(VISIBLE);
            iconActive.setVisibility(INVISIBLE);

        }
    }
}
