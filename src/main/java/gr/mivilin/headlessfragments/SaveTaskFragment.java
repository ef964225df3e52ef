/*
 * Declares a headless task fragment with no members beyond TaskFragment's own.
 */
package gr.mivilin.headlessfragments;

public class SaveTaskFragment extends TaskFragment{
}
