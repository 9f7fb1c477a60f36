// Stand-in for the vendor TouchWiz widget library, which is not published: one softkey of a
// TwSoftkeyView, here a plain Button that layouts can inflate.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TwSoftkeyItem extends Button {
    public TwSoftkeyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
