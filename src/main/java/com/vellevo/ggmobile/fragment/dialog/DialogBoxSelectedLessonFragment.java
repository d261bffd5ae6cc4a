package com.vellevo.ggmobile.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Information dialog of the home screen (lesson description, FAQ answers): a title, a text and a
 * button that closes it.
 */
public class DialogBoxSelectedLessonFragment extends DialogFragment {

    /**
     * The texts are kept in the arguments, so a recreated dialog shows them again.
     *
     * @param title Dialog title.
     * @param message Dialog text, may be null.
     */
    public static DialogBoxSelectedLessonFragment newInstance(String title, String message) {
        DialogBoxSelectedLessonFragment fragment = new DialogBoxSelectedLessonFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("copse", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("copse"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
