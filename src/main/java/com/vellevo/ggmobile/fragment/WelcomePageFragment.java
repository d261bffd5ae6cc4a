package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

/**
 * Simple fragment to view one of the welcome pages.
 */
public class WelcomePageFragment extends Fragment {

    /**
     * Key for saved instance state.
     */
    private static final String KEY_PAGE = "com.vellevo.ggmobile.framgent.PAGE";

    /**
     *  Welcome pages types values.
     */
    public enum Page {

        /**
         * Saved state stores the ordinal, so reordering these constants changes which page a
         * restored fragment shows.
         */
        ONE(R.layout.welcome_page_1),
        TWO(R.layout.welcome_page_2),
        THREE(R.layout.welcome_page_3),
        FOUR(R.layout.welcome_page_4),
        FIVE(R.layout.welcome_page_5);

        /** Layout Id. */
        private final int layoutId;

        Page(final int id) {
            layoutId = id;
        }

        /**
         * @return welcome fragment layout id of a given page.
         */
        public int getLayoutId() {
            return layoutId;
        }
    }

    /** Shown page. **/
    private Page page;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // page is set only by newInstance, which does not survive recreation. The saved ordinal
        // restores it, defaulting to ONE.
        if (When.notNull(savedInstanceState)) {

            //	Restore saved page ordinal.
            int pageOrdinal = savedInstanceState.
                    getInt(KEY_PAGE, Page.ONE.ordinal());

            //  Convert ordinal back to page.
            page = Page.values()[pageOrdinal];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // page must already be set here, either by newInstance or by restored state.
        return inflater.inflate(
                page.getLayoutId(),
                container,
                false
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // Save page ordinal state.
        outState.putInt(KEY_PAGE, page.ordinal());
        super.onSaveInstanceState(outState);
    }

    /**
     * Instantiate a welcome fragment according to a page.
     *
     * @param page Type of welcome screen.
     *
     * @return new welcome fragment instance.
     */
    public static WelcomePageFragment newInstance(final Page page) {
        // The page is held in a field rather than in arguments, so onSaveInstanceState is what
        // carries it across recreation.
        final WelcomePageFragment fragment = new WelcomePageFragment();
        fragment.page = page;
        return fragment;
    }
}
