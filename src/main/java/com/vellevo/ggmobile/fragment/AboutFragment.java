package com.vellevo.ggmobile.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevo.ggmobile.BuildConfig;
import com.vellevo.ggmobile.R;

import roboguice.inject.InjectView;

/**
 * Simple screen about the application: its name and version.
 */
public class AboutFragment extends GenericVellevoFragment {

    @InjectView(R.id.about_version)
    private TextView versionView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_about;
    }

    /**
     * Sets the title and the version, and removes unneeded toolbar items.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if ((getHostActivity() != null) && (getHostActivity().getSupportActionBar() != null)) {
            getHostActivity().getSupportActionBar().setTitle(R.string.about);
        }

        versionView.setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);

        // Items that other screens added to the host toolbar sit in RelativeLayout wrappers, which
        // are removed whole.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar.findViewById(R.id.save) != null) {
            toolbar.removeViewInLayout((RelativeLayout) toolbar.findViewById(R.id.save).getParent());
        }
        if (toolbar.findViewById(R.id.account_logout) != null) {
            toolbar.removeViewInLayout((RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent());
        }
    }
}
