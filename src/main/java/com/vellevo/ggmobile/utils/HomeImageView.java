package com.vellevo.ggmobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView which resizes itself to match the aspect ratio of the image it contains,
 * with a maximal height.
 */
public class HomeImageView extends ImageView {
    
    public HomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /** 
     * the maximal allowed height
     */
    static final int HEIGHT_CEILING = 450;
    
    /**
     * Width is taken from the spec unchanged. Height follows the image ratio, rounded up and
     * capped. For example, width 720 with a 400x300 image gives 540, which is cut to 450.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable img = getDrawable();
        
        // Without a drawable there is no ratio, so the default measuring applies.
        if (img != null)
        {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            
            // get the view dimensions to match the image ones
            // note the cast to float to avoid using big integers with the multiplication that could be
            // done in quite a large screen
            int height = (int) Math.ceil((float) width * img.getIntrinsicHeight() / img.getIntrinsicWidth());
            
            if (height > HEIGHT_CEILING)
                height = HEIGHT_CEILING;

            setMeasuredDimension(width, height);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
