/*
 * Tracks which of the day CheckBoxes inside a ViewGroup are checked and caps the user at five. The
 * constructor tags each child with its position and counts the boxes already checked. onClick then
 * keeps selected and countChecked in step with user taps and reports each accepted change to an
 * optional listener as a ReceptionDay. updateViews loads checked states from a ReceptionDaysJson,
 * where 1 means checked, and getReceptionDays writes them back. Both map child position 0..6 to
 * Monday..Sunday, so the order of children must match ReceptionDay order and every child must be a
 * CheckBox.
 */
package com.vellevo.ggmobile.reception;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.api.json.ReceptionDaysJson;
import com.vellevo.ggmobile.utils.When;

/**
 * This class can disable a receptionView, update it or get its current value.
 */
public class ReceptionViewHandler implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
  /**
   * Each method casts every child of this container to CheckBox, so a child of any other type
   * throws ClassCastException.
   */
  private final ViewGroup receptionView;

  /**
   * One flag per child position, with 0 for Monday. init writes one entry per child, so the
   * container may hold at most seven children.
   */
  private final boolean[] selected = new boolean[DAYS_COUNT];

  /**
   * Number of boxes currently checked, compared against MAX_DAYS_ALLOWED in onClick.
   */
  private int countChecked = 0;

  private OnReceptionViewUpdateListener receptionViewUpdateListener;
  
  private static final int MAX_DAYS_ALLOWED = 5;
  /**
   * DAYS_COUNT is a compile-time constant that gets inlined, so the selected initializer above
   * sees 7 even though it is declared first.
   */
  private static final int DAYS_COUNT = 7;

  /**
   * @param receptionView the {@link ViewGroup} that contains the reception view.
   */
  public ReceptionViewHandler(ViewGroup receptionView) {
    super();

    this.receptionView = receptionView;
    if(When.isNull(this.receptionView)) {
      throw new NullPointerException("The #receptionView can not be null.");
    }

    // init reads receptionView, so it must run after the null check.
    init();
  }

  /**
   * Disable the reception view.
   */
  public void disableView() {
    // Clicks are blocked on every box. Checked boxes also lose the activated state that init set,
    // while unchecked boxes keep it.
    for(int i = 0 ; i < receptionView.getChildCount() ; i++) {
      CheckBox dayView = (CheckBox) receptionView.getChildAt(i);
      
      dayView.setClickable(false);
      
      if(dayView.isChecked()) {
        dayView.setActivated(false);        
      }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  }


  @Override
  public void onClick(View v) {
    CheckBox checkBox = (CheckBox) v;
    // The tag is the child position stored in init. It indexes both selected and ReceptionDay.
    int index = (Integer) checkBox.getTag();
    boolean isChecked = checkBox.isChecked();

    // A CheckBox toggles its own state before onClick runs, so isChecked is already the new state.
    if(isChecked) {
      // Example: with five boxes checked, a tap on a sixth finds countChecked == 5. The toast
      // shows and the box is unchecked again, so the count stays at 5 and the listener is not
      // told.
      if(countChecked < MAX_DAYS_ALLOWED) {
        selected[index] = true;
        countChecked++;

        if(When.notNull(receptionViewUpdateListener)) {
          receptionViewUpdateListener.onReceptionViewUpdated(isChecked, ReceptionDay.getByIndex(index));
        }
      }
      else {
        Toast.makeText(v.getContext(), v.getContext().getString(R.string.reception_maximum_days, MAX_DAYS_ALLOWED),
            Toast.LENGTH_SHORT).show();

        // setChecked does not go through onClick, so countChecked is not decremented for this
        // rejected box.
        checkBox.setChecked(false);
      }
    }
    else {
      selected[index] = false;
      countChecked--;

      if(When.notNull(receptionViewUpdateListener)) {
        receptionViewUpdateListener.onReceptionViewUpdated(isChecked, ReceptionDay.getByIndex(index));
      }
    }
  }

  private void init() {
    for(int index = 0 ; index < receptionView.getChildCount() ; index++) {
      CheckBox checkbox = (CheckBox) receptionView.getChildAt(index);
      // Both listeners are set. Only onClick does any work, because onCheckedChanged has an empty
      // body.
      checkbox.setOnCheckedChangeListener(this);
      checkbox.setOnClickListener(this);

      checkbox.setActivated(true);
      
      // The position is boxed as an Integer and unboxed again in onClick.
      checkbox.setTag(index);

      selected[index] = checkbox.isChecked();

      if(selected[index]) {
        countChecked++;
      }
    }
  }

  /**
   * @return the {@link OnReceptionViewUpdateListener}
   */
  public OnReceptionViewUpdateListener getReceptionViewUpdateListener() {
    return receptionViewUpdateListener;
  }

  /**
   * @param receptionViewUpdateListener the {@link OnReceptionViewUpdateListener} to set.
   */
  public void setReceptionViewUpdateListener(OnReceptionViewUpdateListener receptionViewUpdateListener) {
    this.receptionViewUpdateListener = receptionViewUpdateListener;
  }

  /**
   * Update the receptionView from the {@link ReceptionDaysJson} values.
   * @param receptionDays the {@link ReceptionDaysJson} from which update views.
   */
  public void updateViews(ReceptionDaysJson receptionDays) {
    // The count is reset so that the loop can rebuild it from the loaded values.
    countChecked = 0;

    for(int i = 0 ; i < receptionView.getChildCount(); i++) {
      CheckBox dayView = (CheckBox) receptionView.getChildAt(i);
      
      // Example: getMonday() returning 1 checks box 0, and any other value, such as 0 or 2,
      // unchecks it. Children past index 6 fall to default and keep their state.
      switch(i) {
        case 0:
          dayView.setChecked(receptionDays.getMonday() == 1);
          break;
          
        case 1:
          dayView.setChecked(receptionDays.getTuesday() == 1);
          break;
          
        case 2:
          dayView.setChecked(receptionDays.getWednesday() == 1);
          break;
          
        case 3:
          dayView.setChecked(receptionDays.getThursday() == 1);
          break;
          
        case 4:
          dayView.setChecked(receptionDays.getFriday() == 1);
          break;
          
        case 5:
          dayView.setChecked(receptionDays.getSaturday() == 1);
          break;
          
        case 6:
          dayView.setChecked(receptionDays.getSunday() == 1);
          break;
          
        default:
          break;
      }
      
      // countChecked is counted again from the loaded days. Boxes checked here do not go through
      // onClick, so selected is left as it was.
      if(dayView.isChecked()) {
        countChecked++;
      }
    }
    
  }

  /**
   * @return the {@link ReceptionDaysJson} that represent the days selected on the view.
   */
  public ReceptionDaysJson getReceptionDays() {
    // Values are read from the boxes themselves rather than from selected, so states loaded by
    // updateViews are included. A checked box gives 1 and an unchecked box gives 0.
    ReceptionDaysJson days = new ReceptionDaysJson();
    
    for(int i = 0 ; i < receptionView.getChildCount(); i++) {
      CheckBox dayView = (CheckBox) receptionView.getChildAt(i);
      
      switch(i) {
        case 0:
          days.setMonday(dayView.isChecked() ? 1 : 0);
          break;
          
        case 1:
          days.setTuesday(dayView.isChecked() ? 1 : 0);
          break;
          
        case 2:
          days.setWednesday(dayView.isChecked() ? 1 : 0);
          break;
          
        case 3:
          days.setThursday(dayView.isChecked() ? 1 : 0);
          break;
          
        case 4:
          days.setFriday(dayView.isChecked() ? 1 : 0);
          break;
          
        case 5:
          days.setSaturday(dayView.isChecked() ? 1 : 0);
          break;
          
        case 6:
          days.setSunday(dayView.isChecked() ? 1 : 0);
          break;
          
        default:
          break;
      }
    }
    
    return days;
  }

}
