/*
 * Replacement of MaterialShowcaseView's RectangleShape, written from this app's call sites: the
 * size of the rectangle left clear around a showcased view.
 */
package uk.co.deanwild.materialshowcaseview.shape;

/**
 * A width x height rectangle centred on the target; a zero size takes the target's own size.
 */
public class RectangleShape {

    private final int width;
    private final int height;

    public RectangleShape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
