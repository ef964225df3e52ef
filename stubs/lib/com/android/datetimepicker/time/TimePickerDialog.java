// Stand-in for the AOSP datetimepicker library's TimePickerDialog: a DialogFragment on the platform's time picker.
package com.android.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallBack;
    private RadialPickerLayout mPicker;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt("hour", hourOfDay);
        args.putInt("minute", minute);
        args.putBoolean("is24h", is24HourMode);
        dialog.setArguments(args);
        dialog.setOnTimeSetListener(callback);
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener callback) {
        mCallBack = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // after a configuration change the picker starts from the time shown before it
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        mPicker = new RadialPickerLayout(getActivity());
        mPicker.setIs24HourView(getArguments().getBoolean("is24h"));
        mPicker.setHour(state.getInt("hour"));
        mPicker.setMinute(state.getInt("minute"));
        return new AlertDialog.Builder(getActivity())
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallBack.onTimeSet(mPicker, mPicker.getHour(), mPicker.getMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour", mPicker.getHour());
        outState.putInt("minute", mPicker.getMinute());
    }
}
