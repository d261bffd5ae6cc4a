/*
 * Shows a help list: a header row, one row per FAQ question from string resources, a feedback
 * footer and a guided-tour footer. Clicking a question opens a screen with the matching question
 * and answer, the feedback footer opens a chooser to write to the configured feedback address, and
 * the guided-tour footer starts the tour; long presses take the same path. Questions and answers
 * are matched by index, so the two resource arrays must line up.
 */
package com.vellevo.ggmobile.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.activity.GuidedTourActivity;
import com.vellevo.ggmobile.activity.HelpOpenActvity;
import com.vellevo.ggmobile.adapter.FaqListAdapter;
import com.vellevo.ggmobile.utils.Utils;
import com.vellevo.ggmobile.utils.When;

import roboguice.inject.InjectView;

public class HelpFragment extends GenericVellevoFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    // ---------------------------------
    // Attributes
    // ---------------------------------

    @InjectView(R.id.help_list)
    private ListView helpList;

    @Inject
    private VellevoConfig config;

    /**
     * Parallel to faqAnswers: index i of one belongs with index i of the other.
     */
    private String[] faqQuestions;
    private String[] faqAnswers;
    private FaqListAdapter adapter;

    // ---------------------------------
    // Lifecycle
    // ---------------------------------

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_help;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (When.notNull(getHostActivity()) && When.notNull(getHostActivity().getSupportActionBar())) {
            getHostActivity().getSupportActionBar().setTitle(R.string.help);
        }
        // Removes any custom bar left in the shared toolbar, both the one holding R.id.save and
        // the account screen's logout bar, so only the titled toolbar remains.
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        if (toolbar.findViewById(R.id.save) != null) {
            final RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.save).getParent();
            toolbar.removeViewInLayout(removeActionBarView);
        }
        if (toolbar.findViewById(R.id.account_logout) != null) {
            final RelativeLayout removeActionBarView = (RelativeLayout) toolbar.findViewById(R.id.account_logout).getParent();
            toolbar.removeViewInLayout(removeActionBarView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        faqQuestions = getResources().getStringArray(R.array.faq_questions);
        faqAnswers = getResources().getStringArray(R.array.faq_answers);

        // The adapter only gets the questions; answers are looked up by position on click.
        adapter = new FaqListAdapter(getHostActivity(), faqQuestions);

        // add headers at the beginning of the list
        helpList.addHeaderView(getFaqHeader());

        // add footers at the end of the list
        helpList.addFooterView(getFaqFooter());
        // Footers appear in the order added: the feedback footer first, then the guided-tour
        // entry.
        helpList.addFooterView(getGuidedTour());



        helpList.setAdapter(adapter);
        helpList.setOnItemClickListener(this);
        helpList.setOnItemLongClickListener(this);
    }

    // ---------------------------------
    // Listeners
    // ---------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FAQ entries
        if (position != 0 && position <= adapter.getCount()) {
            // With 5 questions, positions 1 to 5 map to array indices 0 to 4, while position 0 is
            // the header and is ignored.
            final String question = faqQuestions[position - 1]; // because of the header
            final String answer = faqAnswers[position - 1]; // because of the header

            final  Bundle bundle = new Bundle();
            bundle.putString("com.vellevo.HELP.FAQ_Q", question);
            bundle.putString("com.vellevo.HELP.FAQ_A", answer);

            // Rows are cast to RippleView; the answer screen starts only when the ripple animation
            // completes, receiving the question and answer in the bundle.
            RippleView rippleView = (RippleView) view;
            rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    getHostActivity().startActivity(HelpOpenActvity.class, bundle);
                }
            });
        }
        // feedback
        else if (position == adapter.getCount() + 1) {
            // With 5 questions, the feedback footer sits at position 6, just past the last
            // question.
            showHelpDialog();
        }
        // guided tour
        else if (position > adapter.getCount() + 1)
        {
          // Anything past the feedback footer, position 7 with 5 questions, is the guided tour;
          // the extra tells the tour it was opened from help.
          final Intent intent = new Intent(parent.getContext(), GuidedTourActivity.class);
          intent.putExtra(GuidedTourActivity.GET_BEFORE, GuidedTourActivity.Before.HELP);

            RippleView rippleView = (RippleView) view;
            rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    HelpFragment.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press takes the same path as a click and is consumed, so no click follows it.
        onItemClick(parent, view, position, id);
        return true;
    }

    // ---------------------------------
    // Helpers
    // ---------------------------------

    private View getFaqHeader() {
        return getHostActivity().getLayoutInflater().inflate(R.layout.help_list_header, null);
    }

    private View getFaqFooter() {
        return getHostActivity().getLayoutInflater().inflate(R.layout.help_list_footer, null);
    }

    private View getGuidedTour() {
        return getHostActivity().getLayoutInflater().inflate(R.layout.guided_tour, null); //fixme don't pass a null root
    }

    private void showHelpDialog() {
        // The subject is "Help - " followed by the app name and " Android OS", and the address is
        // the configured feedback email.
        final String subject = "Help - " + getString(R.string.app_name) + " Android OS";
        final Uri data = Utils.feedbackUri(getHostActivity(), config.getFeedbackEmail(), subject, "");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(data);
        // A chooser lets the user pick which app handles the VIEW intent for that URI.
        startActivity(Intent.createChooser(intent, "Ask a question..."));
    }
}
