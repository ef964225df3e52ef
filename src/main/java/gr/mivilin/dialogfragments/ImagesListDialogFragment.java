/*
 * Declares an empty class with no fields or methods.
 */
package gr.mivilin.dialogfragments;

public class ImagesListDialogFragment{
}
