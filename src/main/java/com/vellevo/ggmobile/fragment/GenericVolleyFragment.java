/*
 * Gives fragments a Volley listener that exists only between onResume and onStop and forwards
 * results to onRequestResponse or onRequestError only while isLegalState holds.
 */
package com.vellevo.ggmobile.fragment;

import com.android.volley.VolleyError;
import com.vellevo.ggmobile.api.VolleyListener;

public abstract class GenericVolleyFragment<T> extends GenericVellevoFragment {

    private VolleyListener<T> requestListener;

    @Override
    public void onResume() {
        super.onResume();

        // Built anew on each resume, so subclasses must call super.onResume before fetching it for
        // a request.
        requestListener = new VolleyListener<T>() {
            @Override
            public void onResponse(T response) {
                if (isLegalState()) {
                    onRequestResponse(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isLegalState()) {
                    onRequestError(error);
                }
            }
        };
    }

    @Override
    public void onStop() {
        // Dropping the listener means getRequestListener returns null after stop, until the next
        // resume.
        requestListener = null;
        super.onStop();
    }

    // ---------------------------------
    // Abstract methods
    // ---------------------------------

    protected abstract void onRequestResponse(T response);

    protected abstract void onRequestError(VolleyError error);

    // ---------------------------------
    // Getters and setters
    // ---------------------------------

    protected VolleyListener<T> getRequestListener() {
        return requestListener;
    }

}
