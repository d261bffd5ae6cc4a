/*
 * Builds one HTML page for a lesson detail by filling the outer template in two format passes. The
 * head gets the meta tag, the detail's own header and the stylesheet link; the body gets the
 * script tag, then the form. The form wraps the detail's inputs and one numbered div per page, and
 * posts to the URL the options build. The page-position helpers count positions against that same
 * page list.
 */
package com.vellevo.ggmobile.lesson;

import com.vellevo.ggmobile.module.LessonDetail;

import java.util.List;

/** 
 * This class builds the Html used to display a LessonDetail
 */
public class LessonUtils {
	
	private static final String HTML_HEADER = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";

	private static final String HTML_FORM = "<form id=\"lessonForm\" action=\"%s\" method=\"POST\">";
	
	private static final String HTML_FORM_END = "</form>";
	
	private static final String HTML_PAGE_H_DIV = "<div id=\"lesson-page\" style=\"height:auto;width:auto\">";
	
	/**
	 * The %s here is the only placeholder left in the master div once the form URL is filled in,
	 * and the whole body content goes into it.
	 */
	private static final String HTML_PAGE_H_DIV_END = "%s</div>";
	
	private static final String HTML_PAGES_DIV = "<div class=\"part\" id=\"part-%d\">%s</div>";
	
	private static final String HTML_CARCASE = "<html><head>%s%s</head><body>%s%s</body></html>";
	
	private static final String CSS_SRC = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/www/vellevo.css\" />";
	
	private static final String JAVA_SCRIPT_SRC = "<script src=\"file:///android_asset/www/vellevo.js\"></script>";
	
	/**
	 * Build the full Html page of a lesson detail
	 * @param detailWrapper the lesson detail and its options
	 * @return the Html page
	 */
	public static String buildLessonDetailHtml(final DetailWrapper detailWrapper) {
		// The template has four slots in order: head gets header then CSS, and body gets the
		// script tag then the form, so the script precedes the page content.
		return String.format(HTML_CARCASE, buildDetailHtmlHeader(detailWrapper.getLessonDetail()), CSS_SRC, JAVA_SCRIPT_SRC, buildDetailHtmlBody(detailWrapper));
	}
	
	private static String buildDetailHtmlHeader(final LessonDetail lessonDetail) {
		return HTML_HEADER + lessonDetail.getHeader();
	}
	
	private static String buildDetailHtmlBody(final DetailWrapper detailWrapper) {
		final StringBuilder body = new StringBuilder();
		
		body.append(detailWrapper.getLessonDetail().getInputs());

		final List<String> pages = detailWrapper.getLessonDetail().getPages();
		
		for (int i = 0; i < pages.size(); i++) {
			// Div ids start at zero, so pages ["a", "b"] give part-0 holding a and part-1 holding
			// b.
			body.append(String.format(HTML_PAGES_DIV, i, pages.get(i)));
		}
		
		// The body is passed as an argument rather than concatenated into the format string, so
		// percent signs inside page content are never read as format specifiers.
		return String.format(buildDetailMasterDiv(detailWrapper), body.toString());
	}
	
	private static String buildDetailMasterDiv(final DetailWrapper detailWrapper) {
		final StringBuilder masterDiv = new StringBuilder();
		// The master div is used as a format string later, so the URL's percent signs are doubled.
		masterDiv.append(String.format(HTML_FORM, detailWrapper.getOptions().buildPostUrl().replace("%", "%%")));
		masterDiv.append(HTML_PAGE_H_DIV + HTML_PAGE_H_DIV_END + HTML_FORM_END);
		
		return masterDiv.toString();
	}
	
	public static boolean isPageLast(DetailWrapper detailWrapper, int position) {
		// With 5 pages, position 3 counts as last and position 4 as after last.
		return position == getSubmitPageSize(detailWrapper) - 2;
	}
	
	public static boolean isPageAfterLast(DetailWrapper detailWrapper, int position) {
		return position > getSubmitPageSize(detailWrapper) - 2;
	}
	
	public static boolean isPageFirst(int position) {
		return position == 0;
	}
	
	public static boolean isPageAfterFirst(int position) {
		return position == 1;
	}
	
	/**
	 * This equals the number of part divs produced by buildDetailHtmlBody.
	 */
	public static int getSubmitPageSize(DetailWrapper detailWrapper) {
		return detailWrapper.getLessonDetail().getPages().size();
	}
}
