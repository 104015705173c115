/*
 * A single lazily created instance serves every TextView that installs it; touch handling is the
 * parent's, with one exception caught.
 */
package com.lorrorio.gminy.utils;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod whose link taps do nothing, instead of crashing, when no app opens the link.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {

    private static SafeLinkMovementMethod sInstance;

    /**
     * Created on the first call; after that the same object is returned each time.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SafeLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            // Returning true marks the touch as handled, so the view does no further processing
            // for it.
            return true;
        }
    }
}
