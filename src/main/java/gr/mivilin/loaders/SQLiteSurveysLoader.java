/*
 * Async loader whose result type is a single Survey, created from a context alone.
 */
package gr.mivilin.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import gr.mivilin.classes.Survey;

public class SQLiteSurveysLoader  extends AsyncTaskLoader< Survey> {



    public SQLiteSurveysLoader(Context context) {
        super(context);
    }

    @Override
    public Survey loadInBackground() {
        return null;
    }
}
