/*
 * Stand-in for AndroidPdfViewer's error listener: told why a file could not be loaded.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when a PDF file cannot be loaded.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
