package com.vellevo.ggmobile.view;

import android.support.v4.util.ArrayMap;

import com.vellevo.ggmobile.adapter.ModuleListAdapter;
import com.vellevo.ggmobile.utils.When;

/**
 *      A Model to handle alphabetic indexes of Lists of Modules
 *      @param <T> Type of the adapter of the List (it must extend ModuleListAdapter)
 */
public class SearchBar<T extends ModuleListAdapter> {

    // --- Parameters of which the Model will need to work
    //          - List of LetterNames available
    protected final String[] ALPHABET = {"a","b","c","d","e","f","g","h","i", "j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y", "z"};
    //          - Adapter of Module items
    private T mAdapter;
    //          - Map of letters to the index of their first element in the adapter
    private ArrayMap<String, Integer> mAlphabeticIndexes;

    public SearchBar(T pAdapter) {
        mAdapter = pAdapter;
        // Indexes are built from the adapter given here, and again for each one setAdapter gives.
        preLoadIndexes();
    }

    /**
     *  Method called to search indexes of all letter-elements, using first letter of every list item
     */
    private void preLoadIndexes() {

        final int fAdapterLength = mAdapter.getCount();

        // An empty adapter leaves mAlphabeticIndexes null, so findIndex always returns 0.
        if (fAdapterLength == 0) {
            return;
        }

        String vElementFirstLetter         = "a";
        String vElementFirstLetterPrevious = "a";
        mAlphabeticIndexes                 = new ArrayMap<String, Integer>();
        // Seeding "a" with 0 sends letters before the first real letter to the first item.
        mAlphabeticIndexes.put(vElementFirstLetter, 0);

        // Browse the list
        for (int vElementIndex = 0; vElementIndex < fAdapterLength; vElementIndex++) {

            int vComplementalIndex = 0;
            String vElementTitle = mAdapter.getDataTitle(vElementIndex);
            // Titles must be non-empty: substring(0, 1) throws on an empty title.
            String vElementFirst = vElementTitle.substring(vComplementalIndex, 1);
            vElementFirstLetter  = vElementFirst.toLowerCase();

            // Only ASCII letters match. For example, "(Bob" resolves to "b" after skipping the
            // bracket.
            while (!vElementFirstLetter.matches("[a-zA-Z]+")) {
                vComplementalIndex++;

                // Case where we do not have a letter as first character, in that case we will have indexes only for a-z
                if (vElementFirstLetter.matches("[0-9]+")) {
                    // A digit puts the item under "a", e.g. "1st" or "(1x".
                    vElementFirstLetter = "a";
                    break;
                }

                // No letter in the whole title: the item stays in the previous group.
                if (vComplementalIndex > vElementTitle.length()) {
                    vElementFirstLetter = vElementFirstLetterPrevious;
                    break;
                }
                vElementFirst       = vElementTitle.substring(vComplementalIndex-1, vComplementalIndex);
                vElementFirstLetter = vElementFirst.toLowerCase();
            }

            // Assumes items are sorted by this letter; a group starts only where the letter
            // changes.
            if (!vElementFirstLetter.equals(vElementFirstLetterPrevious)) {
                // New first letter found
                int vDistance = calculateAlphabeticDistance(vElementFirstLetterPrevious, vElementFirstLetter);
                // Skipped letters take the previous letter's index. For example, "b" at 4 then "e"
                // at 9 gives distance 3, so c and d get 4.
                if (vDistance > 1) {
                    fillMissingIndexes(vElementFirstLetterPrevious, vDistance);
                }
                // Put in the map the first letter encountered and the index of the element
                mAlphabeticIndexes.put(vElementFirstLetter, vElementIndex);
                vElementFirstLetterPrevious = vElementFirstLetter;
            }
        }

        // Special case to handle when we reach last elements : letters from last element found to z
        if (!vElementFirstLetter.equals("z")) {
            // After the loop this letter equals the last one stored. The extra 1 makes z itself
            // filled: from "w", distance 3 fills x, y and z.
            int vDistance = calculateAlphabeticDistance(vElementFirstLetter, "z");
            fillMissingIndexes(vElementFirstLetter, 1 + vDistance);
        }
    }

    /**
     * Update method, if the dataset we want to handle has been changed after creation of the SearchBar
     * @param pAdapter New DataSet to attach to the SearchBar
     */
    public void setAdapter(T pAdapter) {
        mAdapter = pAdapter;
        mAlphabeticIndexes = null;
        preLoadIndexes();
    }

    /**
     * Find the indicated letter's index in adapter, if the letter has no corresponding element,
     * the method will return the index of the closest preceding present letter
     *
     * @param pLetter
     * @return the given letter's index in adapter, otherwise of the closest present letter's index
     */
    public int findIndex(String pLetter) {

        // Only lowercase a–z are keys; any other non-empty string gets null, which throws when
        // unboxed to int.
        return (When.isNull(pLetter) || When.isEmpty(pLetter) || mAlphabeticIndexes == null) ? 0 : mAlphabeticIndexes.get(pLetter);
    }

    /**
     * Method to fill alphabeticIndexes :
     * all letters between pLetterStart and the newly discovered letter get the index of pLetterStart
     * @param pLetterStart first closest letter (lower alphabetically) already contained in alphabeticIndexes
     * @param pDistance distance alphabetically between pLetterStart and the newly discovered Letter
     */
    private void fillMissingIndexes(String pLetterStart, int pDistance) {

        // pLetterStart must already be a key of the map.
        int vElementIndex            = mAlphabeticIndexes.get(pLetterStart);
        int vLetterStartAlphaIndex   = 0;

         // pLetterStart must be in ALPHABET, or this runs past its end.
         while (!pLetterStart.equals(ALPHABET[vLetterStartAlphaIndex])) {
            vLetterStartAlphaIndex++;
        }

        // Starting at 1 leaves pLetterStart unchanged and fills pDistance - 1 letters.
        for (int vLetterIndex = 1 ; vLetterIndex < pDistance ; vLetterIndex++) {
            mAlphabeticIndexes.put(ALPHABET[vLetterStartAlphaIndex + vLetterIndex], vElementIndex);
        }
    }

    /**
     * Method which calculate the alphabetic distance between two Letters,
     * counting up to the end of the table when the end letter is not reached
     * @param pLetterEnd
     * @param pLetterStart
     * @return Distance between two Letters
     */
    private int calculateAlphabeticDistance(String pLetterStart, String pLetterEnd) {

        // Clean the input letters (strings)
        pLetterStart = pLetterStart.toLowerCase().trim();
        pLetterEnd   = pLetterEnd.toLowerCase().trim();

        int vAlphabeticDistance = 0;

        // Counts steps from start to end, e.g. ("b", "e") gives 3. If end is not ahead, it counts
        // to the table's end: ("x", "b") gives 3. An unknown start gives 0.
        for (int vLetterIndex = 0 ; vLetterIndex < ALPHABET.length; vLetterIndex++) {
            if (ALPHABET[vLetterIndex].equals(pLetterStart)) {
                do {
                    if (ALPHABET[vLetterIndex].equals(pLetterEnd)) {
                        return vAlphabeticDistance;
                    }
                    vAlphabeticDistance++;
                    vLetterIndex++;
                }
                while (vLetterIndex <= (ALPHABET.length -1));
                return vAlphabeticDistance;
            }
        }
        return vAlphabeticDistance;
    }

}
