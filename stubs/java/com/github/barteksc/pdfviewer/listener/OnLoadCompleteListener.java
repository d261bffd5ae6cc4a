/*
 * Stand-in for AndroidPdfViewer's load listener: told the page count once a file is loaded.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when a PDF file is loaded.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
