/*
 * A VideoView that measures itself to the full size its parent offers, ignoring the video's own
 * dimensions, so playback stretches to fill.
 */
package com.galnovex.MagicX;

import android.content.Context;
import android.widget.VideoView;

class MagicXVideoView extends VideoView{

	public MagicXVideoView(Context context) {
		super(context);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
