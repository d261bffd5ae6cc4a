package com.vellevo.ggmobile.stats;

import android.content.Context;
import android.view.View;

import com.andexert.library.RippleView;
import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.DialogUtils;
import com.vellevo.ggmobile.utils.When;

/**
 * This class shows a dialog that contains information about the different fields
 * in the Stats page.
 */
public class StatsFAQHandler {

  /**
   * Ids of the question ripples for each category. Each view's tag must be a numeric string
   * indexing that category's titles and bodies arrays.
   */
  private static int[] progressions = {R.id.score_progression_question_ripple, R.id.score_lessons_compl_question_ripple,
    R.id.score_part_rate_question_ripple, R.id.score_part_rate_license_question_ripple
    , R.id.score_lessons_compl_license_question_ripple};
  private static int[] generals = {R.id.score_general_level_question_ripple, R.id.score_grammar_level_question_ripple,
    R.id.score_vocab_level_question_ripple, R.id.score_oral_level_question_ripple, R.id.score_reading_level_question_ripple};
  private static int[] trainigs = {R.id.score_total_time_question_ripple, R.id.score_time_week_question_ripple, 
    R.id.score_time_month_question_ripple, R.id.score_first_lesson_question_ripple, R.id.score_last_lesson_question_ripple};
  
  private final Context context;
  
  /**
   * @param context {@link Context}.
   */
  public StatsFAQHandler(Context context) {
    super();
   this.context = context;
  }
  
  /**
   * Configure a view with a listener that will show a dialog.
   * @param statsView the view to configure.
   */
  public void addFAQtoViews(View statsView) {
   
    // Only general ripples may be absent from the layout. Every progression and training id must
    // exist, because those loops cast and use the result without a null check.
    for(int id : generals) {
      RippleView ripple = (RippleView) getChild(statsView, id);
      if(When.notNull(ripple)) {
        ripple.setOnRippleCompleteListener(getClickListener(Category.GENERAL));        
      }
      
    }
    
    for(int id : progressions) {
      ((RippleView) getChild(statsView, id)).
      setOnRippleCompleteListener(getClickListener(Category.PROGRESSION));
    }
    
    for(int id : trainigs) {
      ((RippleView) getChild(statsView, id)).
      setOnRippleCompleteListener(getClickListener(Category.TRAINIG));
    }
  }

  /**
   * @return the listener to add on each view.
   */
  protected RippleView.OnRippleCompleteListener getClickListener(final Category category) {
    // A new listener for each view. The captured category lets one handler serve all three groups.
    return new RippleView.OnRippleCompleteListener() {

      @Override
      public void onComplete(RippleView rippleView) {
        showFAQDialog(context, rippleView, category);
      }
    };
  }

  /**
   * Create and show a dialog by using the view's tag and the {@link Category}.
   * @param context the {@link Context}.
   * @param view the view that will give which strings are needed.
   * @param category the {@link Category} to use.
   */
  protected static void showFAQDialog(Context context, View view, Category category) {
    // A tag of "2" selects the third entry of both the title and body arrays.
    int index = getViewTagValue(view);
    
    // Both arrays must be longer than the highest tag used in the category, or the lookup throws.
    String title = getTitlesArray(context, category)[index];
    String body = getBodysArray(context, category)[index];
    
    DialogUtils.alert(context, title, body);
  }

  /**
   * Get the title array from a category.
   * @param context the {@link Context}.
   * @param category the {@link Category}.
   * @return a String[] with all titles.
   */
  protected static String[] getTitlesArray(Context context, Category category) {
    return context.getResources().getStringArray(category.getTitles());
  }

  /**
   * Get the bodys array from a category.
   * @param context the {@link Context}.
   * @param category the {@link Category}.
   * @return a String[] with all bodys.
   */
  protected static String[] getBodysArray(Context context, Category category) {
    return context.getResources().getStringArray(category.getBodys());
  }

  /**
   * Get a child of the view that have the id #id.
   * @param view the parent view.
   * @param id the id of the child to get.
   * @return the child view.
   */
  protected static View getChild(View view, int id) {
    return view.findViewById(id);
  }

  /**
   * The category.
   */
  protected static enum Category {
    GENERAL(R.array.stats_general_titles, R.array.stats_general_bodys),
    PROGRESSION(R.array.stats_prog_titles, R.array.stats_prog_bodys),
    TRAINIG(R.array.stats_training_titles, R.array.stats_training_bodys);
    
    private final int titlesRes;
    private final int bodysRes;
    
    private Category(int titles, int bodys) {
      this.titlesRes = titles;
      this.bodysRes = bodys;
    }
    
     public int getTitles() {
      return titlesRes;
    }
     
     public int getBodys() {
      return bodysRes;
    }
  }
  
  protected static int getViewTagValue(View view) {
    // The tag must be a String holding an integer, such as android:tag="0" in the layout. A
    // missing or non-numeric tag throws.
    return Integer.parseInt( (String) view.getTag());
  }
}
