/*
 * Orders strings so that runs of digits compare by numeric size instead of character by character.
 * compare walks both strings in step, cutting each into alternating digit and non-digit chunks
 * with getChunk, and returns at the first chunk pair that differs. If every compared chunk
 * matches, the longer string sorts later.
 */
package com.vellevo.ggmobile.utils;

import java.util.Comparator;

/**
 * Sort comparator string by <b>human</b> version and not by ascii.
 * 
 * Works very well with string using this kind of naming convention :
 * foo1.png foo2.png foo10.png
 * or 
 * image_01.png image_02.png image_10.png
 * 
 */
public class AlphanumComparator implements Comparator<String> {

    @Override
    public int compare(String lhsStr, String rhsStr) {
        int lhsMarker = 0;
        int rhsMarker = 0;

        int lhsLength = lhsStr.length();
        int rhsLength = rhsStr.length();

        int comparison;

        while (lhsMarker < lhsLength && rhsMarker < rhsLength) {

            String lhsStrChunk = getChunk(lhsStr, lhsLength, lhsMarker);
            lhsMarker += lhsStrChunk.length();

            String rhsStrChunk = getChunk(rhsStr, rhsLength, rhsMarker);
            rhsMarker += rhsStrChunk.length();

            // When both chunks are digit runs, the longer run is the larger number, and runs of
            // equal length are compared digit by digit. For example, in "foo2" against "foo10" the
            // chunks "2" and "10" give 1 - 2 = -1, so foo2 sorts first.
            if (isDigit(lhsStrChunk.charAt(0)) && isDigit(rhsStrChunk.charAt(0))) {
                int thisChunkLength = lhsStrChunk.length();
                comparison = thisChunkLength - rhsStrChunk.length();
                if (comparison == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        comparison = lhsStrChunk.charAt(i) - rhsStrChunk.charAt(i);
                        if (comparison != 0) {
                            return comparison;
                        }
                    }
                }
            } else {
                // If either chunk is text, the chunks are compared by character code, so a digit
                // chunk sorts before a letter chunk.
                comparison = lhsStrChunk.compareTo(rhsStrChunk);
            }

            if (comparison != 0) {
                return comparison;
            }
        }
        // Reached only when one string is used up and all chunks so far were equal, so "foo"
        // against "foo1" gives 3 - 4 < 0.
        comparison = (lhsLength - rhsLength);
        return comparison;
    }

    private boolean isDigit(char c) {
        return (c >= '0' && c <= '9');
    }

    /**
     * Needs marker < length. Returns the longest run starting at marker whose characters are all
     * digits or all non-digits, like the first one. The run is never empty, so compare always
     * moves forward.
     */
    private String getChunk(String s, int length, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            for (int i = marker; i < length; i++) {
                c = s.charAt(i);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
            }
        } else {
            for (int i = marker; i < length; i++) {
                c = s.charAt(i);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
            }
        }     
        return chunk.toString();
    }
}
