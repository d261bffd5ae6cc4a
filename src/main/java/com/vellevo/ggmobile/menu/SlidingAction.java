/*
 * Lists the actions a SlidingMenuItem can carry, which MenuItemSelectedListener receives.
 */
package com.vellevo.ggmobile.menu;

public enum SlidingAction {
    HOME,
    ACCOUNT,
    SHOP,
    WORKBOOK,
    PREVIOUS_LESSONS,
    PEDAGOGICAL_INTEREST,
    MODULES,
    SCORE,
    PORTFOLIO_AND_DIPLOMA,
    RECEPTION,
    BADGES,
    HELP,
    RATING,
    RECOMMEND,
    USER_STORIES,
    THE_SCIENCE,
    OUR_APPS,
    ABOUT_US
}
