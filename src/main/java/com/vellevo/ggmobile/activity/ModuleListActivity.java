/*
 * Shows the modules of one category in a list backed by ModuleListAdapter, with the category read
 * as a Parcelable from the launching intent's extras. The toolbar title is the category name, or
 * the grammar-and-vocabulary string when no category arrived. Lists of more than 20 rows get a
 * side search bar wired to the adapter and the list; shorter lists hide that bar and drop the list
 * container's margins. Tapping or long-pressing a row opens ModuleActivity with that module's
 * title and URL once the row's ripple finishes. The category is saved to and restored from
 * instance state under the same key as the intent extra.
 */
package com.vellevo.ggmobile.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.adapter.ModuleListAdapter;
import com.vellevo.ggmobile.api.json.ModulesJson;
import com.vellevo.ggmobile.module.ModuleCategory;
import com.vellevo.ggmobile.utils.When;
import com.vellevo.ggmobile.view.SearchBar;
import com.vellevo.ggmobile.view.SearchBarLayout;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_modules)
public class ModuleListActivity extends BaseChildActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ModuleCategory mModuleCategory;

    private ModuleListAdapter adapter;

    private SearchBar<ModuleListAdapter> mSearchBar;
    /**
     * Row count the list must exceed before the search bar appears: 21 rows show it, 20 rows hide
     * it.
     */
    private static final int SEARCH_BAR_THRESHOLD = 20;

    @InjectView(R.id.module_list)
    private ListView moduleList;

    @InjectView(R.id.module_list_linear)
    private LinearLayout moduleListLinear;

    @InjectView(R.id.sidebar)
    private SearchBarLayout mSideBar;

    protected Toolbar toolbar;

    /**
     * Returns the same layout that the ContentView annotation already names.
     */
    protected int getLayoutResource() {
        return R.layout.activity_modules;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mModuleCategory = getModuleCategory();

        adapter = new ModuleListAdapter(this);
        adapter.setDataSet(mModuleCategory);

        String category;
        // A null category, as when the intent carried no extras, falls back to the
        // grammar-and-vocabulary title.
        if(When.isNull(mModuleCategory)){
            category = getResources().getString(R.string.grammar_and_vocabulary);
        }else {
            category = mModuleCategory.getCategory();
        }

        //Setup the ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category);

        moduleList.findViewById(R.id.module_list);
        moduleList.setAdapter(adapter);
        moduleList.setOnItemClickListener(this);
        moduleList.setOnItemLongClickListener(this);
        moduleList.setFocusableInTouchMode(true);
        moduleList.requestFocus();

        // only display the search bar for large categories
        if (moduleList.getCount() > SEARCH_BAR_THRESHOLD) {
            mSearchBar = new SearchBar<ModuleListAdapter>(adapter);
            mSideBar.setAttachedSearchBar(mSearchBar);

            mSideBar.setModuleToScroll(moduleList);
            // The sidebar handles its own touches, scrolling the list passed to it just before.
            mSideBar.setOnTouchListener(mSideBar);

        } else {
            mSideBar.setVisibility(View.GONE);

            // remove the margins of the list
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) moduleListLinear.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            moduleListLinear.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Same key that getModuleCategory reads from the intent extras, so one name covers both
        // sources.
        outState.putParcelable("com.vellevo.ggmobile.module.ModuleCategory", mModuleCategory);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so it only sets the field that the next
        // onSaveInstanceState writes back.
        mModuleCategory = savedInstanceState.getParcelable("com.vellevo.ggmobile.module.ModuleCategory");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Each adapter item is taken to be a ModulesJson; its title and URL become the extras
        // ModuleActivity receives.
        ModulesJson modulesJson = (ModulesJson) adapter.getItem(position);

        final Bundle bundle = new Bundle();
        bundle.putString("com.vellevo.MODULE.TITLE", modulesJson.getTitle());
        bundle.putString("com.vellevo.MODULE.URL", modulesJson.getUrl());

        // Each row view must be a RippleView for this cast to hold; the click only arms a
        // listener, and the screen changes once the ripple animation ends.
        RippleView rippleView = (RippleView) view;
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Checked when the ripple completes, not at the tap, so a row that became disabled
                // meanwhile opens nothing.
                if(adapter.isEnabled(position)){
                    startActivity(ModuleActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press acts like a click and is consumed, so no click follows it.
        onItemClick(parent, view, position, id);
        return true;
    }

    /**
     * Returns null when the intent has no extras; Bundle.getParcelable also gives null when the
     * key is absent.
     */
    private ModuleCategory getModuleCategory() {
        Bundle bundle;
        if (When.isNull(bundle = getIntent().getExtras()))
        {
            return null;
        }
        return bundle.getParcelable("com.vellevo.ggmobile.module.ModuleCategory");
    }

}
