/*
 * Stand-in for Facebook Audience Network (ad services are not rebuilt): only the members this app
 * calls. The AdChoices mark of an ad: a plain placeholder.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, Ad ad, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
