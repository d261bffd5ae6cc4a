/*
 * Shows a one-button error alert whose title and message are string resource ids read from the
 * fragment arguments. Pressing the button finishes the hosting activity, or kills the whole
 * process when the fragment is no longer attached.
 */
package com.vellevo.ggmobile.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellevo.ggmobile.R;

public class ErrorDialogFragment extends DialogFragment {
  
  
  public static ErrorDialogFragment newInstance() {
    ErrorDialogFragment newFrag = new ErrorDialogFragment();
    
    // The resource ids go in the arguments bundle rather than in fields, so the framework can
    // restore them when it recreates the fragment.
    Bundle args = new Bundle();
    args.putInt("title", R.string.errorDialogTitle);
    args.putInt("description", R.string.errorDialogMessage);
    newFrag.setArguments(args);
    
    return newFrag;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceBundle) {
    final String title = getString(getArguments().getInt("title"));
    final String description = getString(getArguments().getInt("description"));
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(description)
           .setTitle(title)
           .setPositiveButton(R.string.errorCloseButton, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
               // A detached fragment has no activity to finish, so the process is killed instead.
               if (isAdded()) { // If added to activity properly
                 getActivity().finish();
               } else {
                 android.os.Process.killProcess(android.os.Process.myPid());
               }
             }
           });
    
    return builder.create();
  }
}
