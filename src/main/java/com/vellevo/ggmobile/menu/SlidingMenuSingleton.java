/*
 * Keeps two fixed tables of sliding-menu entries, one named Vellevo and one named Frantastique,
 * and hands them out from one lazily created shared instance. Each entry is made by the
 * SlidingMenuItem builder from a SlidingAction, an optional icon and a title string resource, in
 * the order the array lists them. Callers get the instance from getSlidingMenuSingleton, and both
 * getters then return the same arrays to every caller.
 */
package com.vellevo.ggmobile.menu;

import com.vellevo.ggmobile.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class SlidingMenuSingleton
{
    /**
     * The one shared instance. It stays null until the first call to getSlidingMenuSingleton and
     * is not reassigned after that.
     */
    private static SlidingMenuSingleton mSlidingMenuSingleton;
    /**
     * Eighteen entries, built once when the instance is created. HOME is the only entry marked
     * selected at the start. WORKBOOK is marked first in its category. The seven entries from
     * PREVIOUS_LESSONS to BADGES follow it directly, are marked as sublist items, and get a title
     * but no icon. Every other entry has both an icon and a title.
     */
    private SlidingMenuItem[] mVellevoTable = {
            builder(SlidingAction.HOME).setIcon(FontAwesomeIcons.fa_home).setTitleResId(R.string.home).setIsSelected(true).build(),
            builder(SlidingAction.ACCOUNT).setIcon(FontAwesomeIcons.fa_user).setTitleResId(R.string.your_account).setIsSelected(false).build(),
            builder(SlidingAction.SHOP).setIcon(FontAwesomeIcons.fa_shopping_cart).setTitleResId(R.string.shop).setIsSelected(false).build(),
            // Menu with a submenu following it
            builder(SlidingAction.WORKBOOK).setFirstInCategory()
                    .setIcon(FontAwesomeIcons.fa_book).setTitleResId(R.string.workbook).setIsSelected(false).build(),
            builder(SlidingAction.PREVIOUS_LESSONS).setAsSublistItem()
                    .setTitleResId(R.string.previous_lessons).setIsSelected(false).build(),
            builder(SlidingAction.PEDAGOGICAL_INTEREST).setAsSublistItem()
                    .setTitleResId(R.string.pedagogical_interests).setIsSelected(false).build(),
            builder(SlidingAction.MODULES).setAsSublistItem()
                    .setTitleResId(R.string.grammar_and_vocabulary).setIsSelected(false).build(),
            builder(SlidingAction.SCORE).setAsSublistItem()
                    .setTitleResId(R.string.your_score).setIsSelected(false).build(),
            builder(SlidingAction.PORTFOLIO_AND_DIPLOMA).setAsSublistItem()
                    .setTitleResId(R.string.portfolio_and_diploma_title).setIsSelected(false).build(),
            builder(SlidingAction.RECEPTION).setAsSublistItem()
                    .setTitleResId(R.string.reception_title).setIsSelected(false).build(),
            builder(SlidingAction.BADGES).setAsSublistItem()
                    .setTitleResId(R.string.badges_title).setIsSelected(false).build(),
            builder(SlidingAction.HELP).setIcon(FontAwesomeIcons.fa_question_circle).setTitleResId(R.string.help).setIsSelected(false).build(),
            builder(SlidingAction.RATING).setIcon(FontAwesomeIcons.fa_star).setTitleResId(R.string.rate_us_title).setIsSelected(false).build(),
            builder(SlidingAction.RECOMMEND).setIcon(FontAwesomeIcons.fa_heart).setTitleResId(R.string.recommend_title).setIsSelected(false).build(),
            builder(SlidingAction.USER_STORIES).setIcon(FontAwesomeIcons.fa_globe).setTitleResId(R.string.user_stories_title).setIsSelected(false).build(),
            builder(SlidingAction.THE_SCIENCE).setIcon(FontAwesomeIcons.fa_flask).setTitleResId(R.string.the_science_title).setIsSelected(false).build(),
            builder(SlidingAction.OUR_APPS).setIcon(FontAwesomeIcons.fa_mobile_phone).setTitleResId(R.string.our_apps_title).setIsSelected(false).build(),
            builder(SlidingAction.ABOUT_US).setIcon(FontAwesomeIcons.fa_life_ring).setTitleResId(R.string.about).setIsSelected(false).build(),
    };

    /**
     * Same layout as the Vellevo table, except that PEDAGOGICAL_INTEREST is absent from the
     * workbook sublist. Keep the two tables in step when adding an entry that both apps show.
     */
    private SlidingMenuItem[] mFrantastiqueTable = {
            builder(SlidingAction.HOME).setIcon(FontAwesomeIcons.fa_home).setTitleResId(R.string.home).setIsSelected(true).build(),
            builder(SlidingAction.ACCOUNT).setIcon(FontAwesomeIcons.fa_user).setTitleResId(R.string.your_account).setIsSelected(false).build(),
            builder(SlidingAction.SHOP).setIcon(FontAwesomeIcons.fa_shopping_cart).setTitleResId(R.string.shop).setIsSelected(false).build(),
            // Menu with a submenu following it
            builder(SlidingAction.WORKBOOK).setFirstInCategory()
                    .setIcon(FontAwesomeIcons.fa_book).setTitleResId(R.string.workbook).setIsSelected(false).build(),
            builder(SlidingAction.PREVIOUS_LESSONS).setAsSublistItem()
                    .setTitleResId(R.string.previous_lessons).setIsSelected(false).build(),
            builder(SlidingAction.MODULES).setAsSublistItem()
                    .setTitleResId(R.string.grammar_and_vocabulary).setIsSelected(false).build(),
            builder(SlidingAction.SCORE).setAsSublistItem()
                    .setTitleResId(R.string.your_score).setIsSelected(false).build(),
            builder(SlidingAction.PORTFOLIO_AND_DIPLOMA).setAsSublistItem()
                    .setTitleResId(R.string.portfolio_and_diploma_title).setIsSelected(false).build(),
            builder(SlidingAction.RECEPTION).setAsSublistItem()
                    .setTitleResId(R.string.reception_title).setIsSelected(false).build(),
            builder(SlidingAction.BADGES).setAsSublistItem()
                    .setTitleResId(R.string.badges_title).setIsSelected(false).build(),
            builder(SlidingAction.HELP).setIcon(FontAwesomeIcons.fa_question_circle).setTitleResId(R.string.help).setIsSelected(false).build(),
            builder(SlidingAction.RATING).setIcon(FontAwesomeIcons.fa_star).setTitleResId(R.string.rate_us_title).setIsSelected(false).build(),
            builder(SlidingAction.RECOMMEND).setIcon(FontAwesomeIcons.fa_heart).setTitleResId(R.string.recommend_title).setIsSelected(false).build(),
            builder(SlidingAction.USER_STORIES).setIcon(FontAwesomeIcons.fa_globe).setTitleResId(R.string.user_stories_title).setIsSelected(false).build(),
            builder(SlidingAction.THE_SCIENCE).setIcon(FontAwesomeIcons.fa_flask).setTitleResId(R.string.the_science_title).setIsSelected(false).build(),
            builder(SlidingAction.OUR_APPS).setIcon(FontAwesomeIcons.fa_mobile_phone).setTitleResId(R.string.our_apps_title).setIsSelected(false).build(),
            builder(SlidingAction.ABOUT_US).setIcon(FontAwesomeIcons.fa_life_ring).setTitleResId(R.string.about).setIsSelected(false).build(),
    };

    /**
     * Private, so instances come only from getSlidingMenuSingleton. With clone also blocked, every
     * caller shares the same two tables.
     */
    private SlidingMenuSingleton()
    {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each see null
     * and build separate instances holding separate tables. Every later call returns the instance
     * already stored in the static field.
     */
    public static synchronized SlidingMenuSingleton getSlidingMenuSingleton()
    {
        if(mSlidingMenuSingleton == null) {
            mSlidingMenuSingleton = new SlidingMenuSingleton();
        }
        return mSlidingMenuSingleton;
    }

    /**
     * Returns the field's array itself, not a copy, so a change one caller makes to the array is
     * seen by every other caller of this getter.
     */
    public SlidingMenuItem[] getVellevoTable(){ return mVellevoTable;}

    /**
     * Shares the array the same way as getVellevoTable. This table has seventeen entries, with six
     * in the WORKBOOK sublist.
     */
    public SlidingMenuItem[] getFrantastiqueTable() { return mFrantastiqueTable; }

    /**
     * Starts a SlidingMenuItem builder for one action. The table initializers chain setters on it
     * and finish with build().
     */
    private static SlidingMenuItem.Builder builder(SlidingAction action)
    {
        return new SlidingMenuItem.Builder(action);
    }

    /**
     * Always throws, so the shared instance cannot be duplicated through clone(). Callers must use
     * getSlidingMenuSingleton instead.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
}
