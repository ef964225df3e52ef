// Stand-in for the AOSP datetimepicker library's DatePickerDialog: a DialogFragment on the platform's date picker.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mCallBack;

    /** monthOfYear is zero-based, as Calendar.MONTH. */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", monthOfYear);
        args.putInt("day", dayOfMonth);
        dialog.setArguments(args);
        dialog.setOnDateSetListener(callBack);
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mCallBack = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new android.app.DatePickerDialog(getActivity(), this, args.getInt("year"), args.getInt("month"),
                args.getInt("day"));
    }

    // OK on the platform dialog
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        mCallBack.onDateSet(this, year, month, dayOfMonth);
    }
}
