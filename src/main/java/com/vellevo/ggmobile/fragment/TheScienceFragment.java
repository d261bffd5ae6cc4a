/*
 * Shows a static science screen with three bundled images. onViewCreated sets the action bar title
 * and removes the save and logout items from the host activity's toolbar, removing each item's
 * parent layout. onActivityCreated then calls initViews, which hands each drawable to the
 * universal image loader for its injected image view, using shared display options.
 */
package com.vellevo.ggmobile.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import roboguice.inject.InjectView;

/**
 * Simple screen about Vellevo.
 */
public class TheScienceFragment extends GenericVellevoFragment {

    /**
     * Whole application settings.
     */
    @Inject
    private VellevoSettings settings;

    /**
     * Application configuration.
     */
    @Inject
    private VellevoConfig config;

    /**
     * First of three image views filled by initViews; they are injected from the layout, so they
     * exist only after the view is created.
     */
    @InjectView(R.id.science_img_1)
    private ImageView mFirstImage;

    @InjectView(R.id.science_img_2)
    private ImageView mSecondImage;

    @InjectView(R.id.science_img_3)
    private ImageView mThirdImage;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_thescience;
    }

    /**
     * Sets the title and removes unneeded toolbar items.
     *
     * @param view Views all made.
     * @param savedInstanceState Contains data supplied in
     *                           {@link android.app.Activity#onSaveInstanceState(Bundle)}.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set action bar title.
        if ((getHostActivity() != null) &&
                (getHostActivity().getSupportActionBar() != null)) {
            getHostActivity()
                    .getSupportActionBar()
                    .setTitle(R.string.the_science_title);
        }

        // The toolbar belongs to the host activity, not this fragment's layout, so the activity's
        // layout must contain R.id.toolbar.
        Toolbar toolbar = (Toolbar)
                this.getActivity()
                        .findViewById(R.id.toolbar);

        // Removes the save item's whole parent layout, not just the item. The null check makes
        // this do nothing when the item is absent, e.g. already removed on an earlier visit.
        if (toolbar.findViewById(R.id.save) != null) {

            RelativeLayout actionbarItemToBeRemoved =
                    (RelativeLayout)toolbar.findViewById(R.id.save).getParent();

            // removeViewInLayout detaches the view without requesting a new layout pass.
            toolbar.removeViewInLayout(actionbarItemToBeRemoved);
        }

        if (toolbar.findViewById(R.id.account_logout) != null) {

            RelativeLayout actionbarItemToBeRemoved =
                    (RelativeLayout)toolbar.findViewById(R.id.account_logout).getParent();

            toolbar.removeViewInLayout(actionbarItemToBeRemoved);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called after the view exists, so the injected image views are ready to receive bitmaps.
        initViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Display options for the science images.
     */
    private final DisplayImageOptions options =
            new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.transparent_image)
                    .showImageOnFail(R.drawable.transparent_image)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
    
    /**
     * Loads the science images into their views.
     */
    private void initViews() {

        // Prepare images.
        final String firstImg = "drawable://" +
                R.drawable.img_science_1;
        final String secondImg = "drawable://" +
                R.drawable.img_science_2;
        final String thirdImg = "drawable://" +
                R.drawable.img_science_3;

        // First image.
        final ImageAware firstImgAware =
            new ImageViewAware(mFirstImage, false);

        // Loading is asynchronous, and the transparent placeholder stays on screen while loading
        // and after a failure. Images are drawn unscaled and cached in memory and on disc.
        ImageLoader
            .getInstance()
            .displayImage(firstImg,
                    firstImgAware,
                    options);

        // Second image.
        final ImageAware secondImgAware =
                new ImageViewAware(mSecondImage, false);

        // Uses the same display options as the first image, so all three images are loaded and
        // cached the same way.
        ImageLoader
                .getInstance()
                .displayImage(secondImg,
                        secondImgAware,
                        options);

        // Third image.
        final ImageAware thirdImgAware =
                new ImageViewAware(mThirdImage, false);

        // The third image is loaded the same way; the three requests are started one after another
        // and are independent of each other.
        ImageLoader
            .getInstance()
            .displayImage(thirdImg, thirdImgAware, options);
    }
}
