/*
 * Storage contract for the onboarding screens that have finished, kept as a map from an integer
 * screen key to a flag.
 */
package gr.mivilin.managers.TapTarget;

import androidx.collection.ArrayMap;

public interface ITapTargetSharedPreferences {
    public String ONBOARDING_FINISHED = "OnboardingFinishedNEW";

    public abstract ArrayMap<Integer,Boolean> getOnboardingFinishedScreens();
    public abstract boolean setOnboardingFinishedScreens(int sharedPref, Boolean hastRun);
}
