package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page of the social centre's content area; it inflates its layout into itself and handles its
 * own clicks.
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {

    public BaseView(Context context) {
        super(context);
    }
}
