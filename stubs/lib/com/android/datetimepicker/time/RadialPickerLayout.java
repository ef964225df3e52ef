// Stand-in for the AOSP datetimepicker library's RadialPickerLayout: here the platform's TimePicker view.
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.TimePicker;

public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
