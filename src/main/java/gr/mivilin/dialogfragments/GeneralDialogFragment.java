package gr.mivilin.dialogfragments;

import android.app.DialogFragment;

/**
 * Common superclass of the general dialog fragments.
 */
public class GeneralDialogFragment extends DialogFragment {
}
