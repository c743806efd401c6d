/* Stand-in for Google Play services (a sign-in service, not rebuilt here): the sign-in button. */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
    /**
     * An empty frame; the real button draws its own label.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
