// Stand-in for the vendor TouchWiz widget library, which is not published: the softkey bar at the
// foot of the list screens, here a plain LinearLayout that layouts can inflate.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TwSoftkeyView extends LinearLayout {
    public TwSoftkeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
