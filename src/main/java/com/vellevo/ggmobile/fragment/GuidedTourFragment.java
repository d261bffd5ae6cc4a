/*
 * One page of the guided tour: the Page enum maps each of five pages to a layout, and the fragment
 * inflates the layout of its page. newInstance sets the page directly; its ordinal is saved in the
 * instance state and read back in onCreate so a recreated fragment shows the same page.
 */
package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

/**
 * Guided tour fragment.
 */
public class GuidedTourFragment extends Fragment {

    // ---------------------------------
    // Constants
    // ---------------------------------

    private static final String KEY_PAGE = "com.vellevo.ggmobile.framgent.PAGEE";

    // ---------------------------------
    // Attributes
    // ---------------------------------

    private Page page;

    // ---------------------------------
    // Lifecycle
    // ---------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (When.notNull(savedInstanceState)) {
            // A missing entry falls back to ordinal 0, the first page; the ordinal indexes
            // Page.values(), so it must have been saved from this same enum.
            final int pageOrdinal = savedInstanceState.getInt(KEY_PAGE, 0); // by default guided tour lands on the 1st page
            page = Page.values()[pageOrdinal];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates unattached; page must already be set by newInstance or restored in onCreate.
        return inflater.inflate(page.getLayoutId(), container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the ordinal so the page fits in the Bundle as an int; for example THREE is stored
        // as 2.
        outState.putInt(KEY_PAGE, page.ordinal());
        super.onSaveInstanceState(outState);
    }

    // ---------------------------------
    // Static constructor
    // ---------------------------------

    /**
     * @param page The corresponding view to inflate, used for GuidedTour activity
     * @return The matching fragment.
     */
    public static GuidedTourFragment newInstance(Page page) {
        final GuidedTourFragment instance = new GuidedTourFragment();
        // The page is set on the field rather than in the arguments, which is why
        // onSaveInstanceState has to keep it.
        instance.page = page;
        return instance;
    }

    // ---------------------------------
    // Page enum
    // ---------------------------------

    /**
     * Allows type of pages in the progress sequence.
     */
    public enum Page {
        /**
         * Declaration order matters: ordinals 0 to 4 are what gets saved and restored.
         */
        ONE(R.layout.guidedtour_1),
        TWO(R.layout.guidedtour_2),
        THREE(R.layout.guidedtour_3),
        FOUR(R.layout.guidedtour_4),
        FIVE(R.layout.guidedtour_5)


        ;

        private final int layoutId;

        Page(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }
    }
}
