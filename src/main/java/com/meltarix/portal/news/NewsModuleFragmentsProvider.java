/*
 * Supplies the news module's two screens to the module integrator: the news page and its category
 * drawer.
 */
package com.meltarix.portal.news;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments;

/**
 * The news module's screens: the news tab and its category drawer.
 */
public final class NewsModuleFragmentsProvider {

    /**
     * Only a holder for the static factory, so it has no instances.
     */
    private NewsModuleFragmentsProvider() {
    }

    public static Fragments getFragments() {
        // Each call returns a new Fragments object, and each of its getters creates a new
        // fragment.
        return new Fragments() {
            @Override
            public Fragment getMainFragment() {
                return NewsFragment.newInstance();
            }

            @Override
            public Fragment getNavigationDrawerFragment() {
                return NewsDrawerFragment.newInstance();
            }
        };
    }
}
