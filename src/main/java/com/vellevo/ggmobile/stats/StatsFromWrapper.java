package com.vellevo.ggmobile.stats;

import android.view.View;
import android.widget.TextView;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.module.Stats;
import com.vellevo.ggmobile.utils.Pretty;
import com.vellevo.ggmobile.utils.When;

import java.util.Locale;

/**
 * This class take the new {@link Stats} values and set all the values on the differents view. 
 */
public class StatsFromWrapper {

  /**
   * The root searched for every field. The text views are looked up again on each access.
   */
  private final View view;

  /**
   * @param view the parent view that will contain the stats.
   */
  public StatsFromWrapper(View view) {
    this.view = view;
  }
  
  /**
   * Update level fields from the {@link Stats.General} stats.
   * @param generalStats the {@link Stats.General} to use.
   */
  public void updateLevelViews(Stats.General generalStats) {
      // A null argument leaves all fields as they were.
      if(When.notNull(generalStats)) {
        getGeneralLevelView().setText(generalStats.getGeneralLever());

        updateGGLevelViews(generalStats);
      }  
   
  }

  /**
   * Update grammar, vocab, reading and oral field.
   * @param generalStats the {@link Stats.General} stats to get level.
   */
  private void updateGGLevelViews(Stats.General generalStats) {
    // Only the grammar view is checked. If it exists, vocab, oral and reading are assumed to exist
    // as well.
    if(When.notNull(getGrammarLevelView())){
      getGrammarLevelView().setText(generalStats.getLastGrammar());
      
      getVocabLevelView().setText(generalStats.getLastVocab());
      
      getOralLevelView().setText(generalStats.getLastOral());
      
      getReadingLevelView().setText(generalStats.getLastWriten());
    }
   
  }
  
  /**
   * @return the TextView that contain the General level value.
   */
  public TextView getGeneralLevelView() {
    return getTextView(R.id.score_general_level);
  }

  /**
   * @return the TextView that contain the Grammar level value.
   */
  public TextView getGrammarLevelView() {
    return getTextView(R.id.score_grammar_level);
  }

  /**
   * @return the TextView that contain the Vocab level value.
   */
  public TextView getVocabLevelView() {
    return getTextView(R.id.score_vocab_level);
  }

  /**
   * @return the TextView that contain the Oral level value.
   */
  public TextView getOralLevelView() {
    return getTextView(R.id.score_oral_level);
  }

  /**
   * @return the TextView that contain the Reading level value.
   */
  public TextView getReadingLevelView() {
    return getTextView(R.id.score_reading_level);
  }

  /**
   * Update all the progression fields from the {@link Stats.Progression} stats.
   * @param progressionStats the {@link Stats.Progression} to use.
   */
  public void updateProgressionViews(Stats.Progression progressionStats) {
    // A null argument leaves the fields as they were. The email count goes through
    // Integer.toString, because setText(int) would read a number as a string resource id.
    if(When.notNull(progressionStats)) {
      getProgressinoView().setText(progressionStats.getGeneralProgresion());

      // TODO LessonCompleted field or EmailDone ?
      getLessonComplView().setText(Integer.toString(progressionStats.getEmailDone()));

      getPartRateView().setText(progressionStats.getAssiduity());
      getPartRateLicenseView().setText(progressionStats.getParticipationRate());
      getLessonCompLicenseView().setText(progressionStats.getLessonsCompleted());
    }
  }

  /**
   * @return the TextView that contain the Progression value.
   */
  public TextView getProgressinoView() {
    return getTextView(R.id.score_progression);
  }

  /**
   * @return the TextView that contain the Lesson completed value.
   */
  public TextView getLessonComplView() {
    return getTextView(R.id.score_lessons_coml);
  }
  
  /**
   * @return the TextView that contain the Part Rate value.
   */
  public TextView getPartRateView() {
    return getTextView(R.id.score_part_rate);
  }
  
  /**
   * @return the TextView that contain the Part Rate license value.
   */
  public TextView getPartRateLicenseView() {
    return getTextView(R.id.score_part_rate_license);
  }
  
  /**
   * @return the TextView that contain the Lesson compl license value.
   */
  public TextView getLessonCompLicenseView() {
    return getTextView(R.id.score_lessons_compl_license);
  }

  /**
   * Update all the Training fields from the {@link Stats.Training} stats.
   * @param trainingStats the {@link Stats.Training} to use.
   */
  public void updateTrainingViews(Stats.Training trainingStats) {
    if(When.notNull(trainingStats)) {
      getTotalTimeView().setText(trainingStats.getTotalTime());
      
      getTimeWeekView().setText(trainingStats.getLastWeek());
      
      getTimeMonthView().setText(trainingStats.getLastMonth());
      
      // Server dates arrive as MM-dd-yyyy and are shown as day, full English month name and year,
      // whatever the device locale.
      String firstEmailDate = Pretty.displayDate(trainingStats.getFirstEmail(), 
          "MM-dd-yyyy", "d MMMM yyyy", Locale.ENGLISH);
      getFirstLessonView().setText(firstEmailDate);
      
      String lastEmailDate = Pretty.displayDate(trainingStats.getLastEmail(), 
          "MM-dd-yyyy", "d MMMM yyyy", Locale.ENGLISH);
      getLastLessonView().setText(lastEmailDate);
    }
  }

  /**
   * @return the TextView that contain the Total time training value.
   */
  public TextView getTotalTimeView() {
    return getTextView(R.id.score_total_time);
  }

  /**
   * @return the TextView that contain the Time Last week value.
   */
  public TextView getTimeWeekView() {
    return getTextView(R.id.score_time_week);
  }

  /**
   * @return the TextView that contain the Time Last Month value.
   */
  public TextView getTimeMonthView() {
    return getTextView(R.id.score_time_month);
  }

  /**
   * @return the TextView that contain the First Lesson value.
   */
  public TextView getFirstLessonView() {
    return getTextView(R.id.score_first_lesson);
  }

  /**
   * @return the TextView that contain the Last Lesson value.
   */
  public TextView getLastLessonView() {
    return getTextView(R.id.score_last_lesson);
  }

  /**
   * Find the TextView on the parent view.
   * @param viewId the view's id to find.
   * @return the #TextView.
   */
  protected TextView getTextView(int viewId) { 
    // findViewById returns null when no child has the id. Apart from the grammar view, callers use
    // the result without checking, so the layout must contain every field.
    return (TextView) view.findViewById(viewId);
  }
}
