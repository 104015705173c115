// Stand-in for the PhotoView library (not served by the registries used here): a plain ImageView
// with the constructors that layout inflation needs; it shows the image without pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
