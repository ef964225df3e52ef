/*
 * Subclasses the androidx FileProvider as is, adding no behaviour of its own.
 */
package gr.mivilin.photofilemanager;

import androidx.core.content.FileProvider;

public class SurveysFileProvider extends FileProvider {
}
