/*
 * Replacement of MaterialShowcaseView's ShowcaseConfig, written from this app's call sites: the
 * look shared by every item of a MaterialShowcaseSequence.
 */
package uk.co.deanwild.materialshowcaseview;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

/**
 * Highlight shape, mask colour and fade duration of a sequence.
 */
public class ShowcaseConfig {

    RectangleShape shape = new RectangleShape(0, 0);
    int maskColor = 0xDD000000;
    long fadeDuration = 300;

    public void setShape(RectangleShape shape) {
        this.shape = shape;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
    }
}
