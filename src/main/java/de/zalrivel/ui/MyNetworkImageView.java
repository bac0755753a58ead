/*
 * Volley NetworkImageView that hands each bitmap it is given to an optional listener, so callers
 * learn when a network image has arrived.
 */
package de.zalrivel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class MyNetworkImageView extends NetworkImageView {
    interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bm);
    }
    OnBitmapLoadedListener listener;
    public void setListener(OnBitmapLoadedListener listener )
    {
        this.listener = listener;
    }

    public MyNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNetworkImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap( Bitmap bm )
    {
        super.setImageBitmap(bm);
        // Without a listener the bitmap is only displayed. With one, the callback runs after the
        // image is set and receives the same value, even when it is null.
        if(listener != null )
            listener.onBitmapLoaded(bm);
    }
}
