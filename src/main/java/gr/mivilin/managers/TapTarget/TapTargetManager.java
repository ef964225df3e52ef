/*
 * Builds and shows onboarding highlights for one screen of an Activity, identified by the
 * sharedPref key, and records completion through the injected ITapTargetSharedPreferences. Callers
 * queue targets with the addTapTargetToSequence overloads, each styled by a createTapTaget
 * overload from the same resources, and then call startTapTargetSequence. The queuing paths, the
 * start path and the listener variant of showSingleTapTarget check getHasRun first, so a finished
 * screen queues and shows nothing. Completion is stored when the sequence finishes, or when start
 * finds the queue empty.
 */
package gr.mivilin.managers.TapTarget;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import gr.mivilin.siebenextrasutilities.R;

import java.util.ArrayList;
import java.util.List;

public class TapTargetManager extends ContextWrapper {

    /**
     * Store that is read for this screen's finished flag and written when the screen completes.
     */
    ITapTargetSharedPreferences sharePrefHelp;
    /**
     * Key of this screen in the finished-screens map. getHasRun reads it, and completion writes
     * under it.
     */
    int sharedPref;
    /**
     * Targets kept in the order they were queued, then handed whole to TapTargetSequence.
     */
    List<TapTarget> sequenceList = new ArrayList<>();

    /**
     * A missing entry counts as not run, which also avoids unboxing a null Boolean.
     */
    public boolean getHasRun() {
        if (sharePrefHelp.getOnboardingFinishedScreens().get(sharedPref)!=null)
            return sharePrefHelp.getOnboardingFinishedScreens().get(sharedPref);
        return false;
    }

    public List<TapTarget> getSequenceList() {
        return sequenceList;
    }

    /**
     * The Activity becomes the base context. getResources() reads the styling values from it, and
     * the show methods cast getBaseContext() back to Activity.
     */
    public TapTargetManager(Activity base, int sharedPref, ITapTargetSharedPreferences sharePrefHelp) {
        super(base);
        this.sharedPref = sharedPref;
        this.sharePrefHelp = sharePrefHelp;
    }


    /**
     * Styles a target around a view. The three overloads differ only in the TapTarget factory they
     * call, so any style change must be made in all three.
     */
    private TapTarget createTapTaget(View v, String title, String description) {
        Resources r = getResources();

        TapTarget target = TapTarget.forView(v, title, description).outerCircleColor(R.color.OnboardingOuterCircleColor)
                .targetCircleColor(R.color.OnboardingTargetCircleColor)
                .titleTextSize(r.getInteger(R.integer.OnboardingActionBarTitleTextSize))
                .titleTextColor(R.color.OnboardingTitleTextColor)
                .descriptionTextSize(r.getInteger(R.integer.OnboardingActionBarDescriptionTextSize))
                .descriptionTextColor(R.color.OnboardingDescriptionTextColor)
                .textColor(R.color.OnboardingTextColor)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.OnboardingDimColor)
                .drawShadow(r.getBoolean(R.bool.OnboardingDrawShadow))
                .cancelable(r.getBoolean(R.bool.OnboardingCancelable))
                .tintTarget(r.getBoolean(R.bool.OnboardingTintTarget))
                .transparentTarget(r.getBoolean(R.bool.OnboardingTransparentTarget))
                .targetRadius(r.getInteger(R.integer.OnboardingActionTargetBarRadius));

        return target;
    }

    /**
     * Same styling for an arbitrary screen rectangle, using forBounds.
     */
    private TapTarget createTapTaget(Rect rect, String title, String description) {
        Resources r = getResources();

        TapTarget target = TapTarget.forBounds(rect, title, description).outerCircleColor(R.color.OnboardingOuterCircleColor)
                .targetCircleColor(R.color.OnboardingTargetCircleColor)
                .titleTextSize(r.getInteger(R.integer.OnboardingActionBarTitleTextSize))
                .titleTextColor(R.color.OnboardingTitleTextColor)
                .descriptionTextSize(r.getInteger(R.integer.OnboardingActionBarDescriptionTextSize))
                .descriptionTextColor(R.color.OnboardingDescriptionTextColor)
                .textColor(R.color.OnboardingTextColor)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.OnboardingDimColor)
                .drawShadow(r.getBoolean(R.bool.OnboardingDrawShadow))
                .cancelable(r.getBoolean(R.bool.OnboardingCancelable))
                .tintTarget(r.getBoolean(R.bool.OnboardingTintTarget))
                .transparentTarget(r.getBoolean(R.bool.OnboardingTransparentTarget))
                .targetRadius(r.getInteger(R.integer.OnboardingActionTargetBarRadius));

        return target;
    }

    /**
     * Same styling for a toolbar menu item, given its resource id.
     */
    private TapTarget createTapTaget(Toolbar toolbar, int menuItemResId, String title, String description) {
        Resources r = getResources();

        TapTarget target = TapTarget.forToolbarMenuItem(toolbar, menuItemResId, title, description).outerCircleColor(R.color.OnboardingOuterCircleColor)
                .targetCircleColor(R.color.OnboardingTargetCircleColor)
                .titleTextSize(r.getInteger(R.integer.OnboardingActionBarTitleTextSize))
                .titleTextColor(R.color.OnboardingTitleTextColor)
                .descriptionTextSize(r.getInteger(R.integer.OnboardingActionBarDescriptionTextSize))
                .descriptionTextColor(R.color.OnboardingDescriptionTextColor)
                .textColor(R.color.OnboardingTextColor)
                .textTypeface(Typeface.SANS_SERIF)
                .dimColor(R.color.OnboardingDimColor)
                .drawShadow(r.getBoolean(R.bool.OnboardingDrawShadow))
                .cancelable(r.getBoolean(R.bool.OnboardingCancelable))
                .tintTarget(r.getBoolean(R.bool.OnboardingTintTarget))
                .transparentTarget(r.getBoolean(R.bool.OnboardingTransparentTarget))
                .targetRadius(r.getInteger(R.integer.OnboardingActionTargetBarRadius));

        return target;
    }

    /**
     * A null view is skipped without error, so the sequence simply gets shorter.
     */
    public void addTapTargetToSequence(View v, String title, String description) {
        if (v != null) {
            addTapTargetToSequence(createTapTaget(v, title, description));
        }
    }

    public void addTapTargetToSequence(Rect rect, String title, String description) {
        if (rect != null) {
            addTapTargetToSequence((createTapTaget(rect, title, description)));
        }
    }

    public void addTapTargetToSequence(Toolbar toolbar, int menuItemResId, String title, String description) {
        if (toolbar != null) {
            addTapTargetToSequence(createTapTaget(toolbar, menuItemResId, title, description));
        }
    }

    /**
     * Every overload funnels through here. Once the screen is recorded as finished, targets are
     * dropped.
     */
    public void addTapTargetToSequence(TapTarget target) {
        if (getHasRun() == true) return;
        sequenceList.add(target);
    }

    /**
     * If nothing was queued, the screen is marked finished at once, so a screen with no targets is
     * not retried.
     */
    public void startTapTargetSequence() {
        if (getHasRun() == true) return;
        if (!(sequenceList == null || sequenceList.isEmpty())) {

            TapTargetSequence tapTargetSequence = new TapTargetSequence((Activity) this.getBaseContext())
                    .targets(sequenceList).listener(mListener);
            tapTargetSequence.start();

        }else  sharePrefHelp.setOnboardingFinishedScreens(sharedPref,true);
    }

    /**
     * Only onSequenceFinish records completion. A cancelled sequence leaves the flag unset, so the
     * screen's targets are queued and shown again on a later visit.
     */
    TapTargetSequence.Listener mListener = new TapTargetSequence.Listener() {
        @Override
        public void onSequenceFinish() {
            sharePrefHelp.setOnboardingFinishedScreens(sharedPref,true);
        }

        @Override
        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

        }

        @Override
        public void onSequenceCanceled(TapTarget lastTarget) {
        }
    };

    /**
     * Shows one target right away, outside the queue, and honours the finished flag. This path
     * never writes to the store, so the caller's listener must record completion.
     */
    public void showSingleTapTarget(View v, String title, String description, TapTargetView.Listener listener) {

        if (getHasRun() == true) return;
        TapTarget target = createTapTaget(v, title, description);
        TapTargetView.showFor((Activity) this.getBaseContext(), target, listener);

    }

    /**
     * This variant neither checks nor sets the finished flag, so the target is shown on every
     * call.
     */
    public void showSingleTapTarget(View v, String title, String description) {

            TapTarget target = createTapTaget(v, title, description);
            TapTargetView.showFor((Activity) this.getBaseContext(), target);

    }
}
