package com.vellevo.ggmobile.lesson;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vellevo.ggmobile.api.GSONUtils;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.LessonDetail;
import com.vellevo.ggmobile.utils.Downloader;
import com.vellevo.ggmobile.utils.Utils;
import com.vellevo.ggmobile.utils.When;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Saves or reads lesson json to/from storage */
public class LessonSaver {
	
	/**
	 * Both file names resolve inside the home directory from LessonSaveHelper, so only one home
	 * lesson and one previous-lessons list are kept at a time.
	 */
	private static final String HOME_LESSON = "home_lesson.json";
	private static final String PREVIOUS_LESSONS = "previous_lessons.json";
	
	/**
	 * Save home lesson to storage.
	 * 
	 * @param c context in order to access to storage and download images
	 * @param lesson to save
	 */
	public static boolean saveHomeLesson(Context c, Lesson lesson) {
		// Returns false if the file cannot be created or the write throws. The image download is
		// requested first, even if the save then fails.
		boolean result = false;
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, HOME_LESSON);
		// The image is requested before the JSON is written, so it is fetched even when creating
		// or writing the file fails.
		if (When.notNull(lesson_file)) {
			
			// download home lesson image
			downloadLessonImage(c, lesson);
			
			// create lesson file
			if (!lesson_file.exists()) {
				try {
					boolean success = lesson_file.createNewFile();
					if (!success) {
						Crashlytics.log("Unable to createNewFile");
						return result;
					} 
				} catch (IOException e) {
					Crashlytics.logException(e);
					return result;
				}
			}
			
			try {
				// Set before the write so that only an IOException turns the result back to false.
				result = true;
				Utils.writeFile(lesson_file, GSONUtils.toJson(lesson).getBytes());
			} catch (IOException e) {
				result = false;
				Crashlytics.logException(e);
			}
		}
		return result;
	}
	
	/**
	 * It reads the home lesson from storage.
	 * 	
	 * @param c context in order to access to storage
	 * 
	 * @return the Home Lesson or null
	 */
	public static Lesson readHomeLesson(Context c) {
		// Returns null when the file is absent, cannot be read, is empty, or holds JSON that Gson
		// rejects.
		Lesson result = null;
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, HOME_LESSON);
		if (When.notNull(lesson_file) && lesson_file.exists()) {
			
			String lessonStr = null;
			try {
				lessonStr = Utils.readFile(lesson_file);
			} catch (IOException e) {
				Crashlytics.logException(e);
				return result;
			}
			
			if (When.notNull(lessonStr) && When.not(lessonStr.isEmpty())) {
				try {
					result = GSONUtils.fromJson(lessonStr, Lesson.class);
				} catch (JsonSyntaxException e) {
					result = null;
					Crashlytics.logException(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Save list of previous lessons to storage.
	 * 
	 * @param c context in order to access to storage and download images
	 * @param lessons to save
	 */
	public static boolean savePreviousLessons(Context c, List<Lesson> lessons) {
		// Requests an image for every lesson in the list, then writes the whole list as a single
		// JSON array. It returns false on the same failures as saveHomeLesson.
		boolean result = false;
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, PREVIOUS_LESSONS);
		if (When.notNull(lesson_file)) {
			
			// download all lessons images
			downloadLessonsImages(c, lessons);
			
			// create lesson file
			if (!lesson_file.exists()) {
				try {
					boolean success = lesson_file.createNewFile();
					if (!success) {
						Crashlytics.log("Unable to createNewFile in savePreviousLessons");
						return result;
					} 
				} catch (IOException e) {
					Crashlytics.logException(e);
					return result;
				}
			}
			
			try {
				result = true;
				Utils.writeFile(lesson_file, GSONUtils.toJson(lessons).getBytes());
			} catch (IOException e) {
				result = false;
				Crashlytics.logException(e);
			}
		}
		return result;
	}
	
	/**
	 * It reads the list of previous lessons from storage.
	 * 	
	 * @param c context in order to access to storage
	 * 
	 * @return the list of previous lessons, or null.
	 */
	public static List<Lesson> readPreviousLessons(Context c) {
		// Returns null when the file is absent, cannot be read, or is empty.
		List<Lesson> result = null;
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, PREVIOUS_LESSONS);
		if (When.notNull(lesson_file) && lesson_file.exists()) {
			
			String lessonsStr = null;
			try {
				lessonsStr = Utils.readFile(lesson_file);
			} catch (IOException e) {
				Crashlytics.logException(e);
				return result;
			}
			
			if (When.notNull(lessonsStr) && When.not(lessonsStr.isEmpty())) {
				// The TypeToken keeps the element type, so Gson builds Lesson objects rather than
				// generic maps.
				try {
					result = GSONUtils.getGson().fromJson(lessonsStr, new TypeToken<List<Lesson>>() {}.getType());
				} catch (JsonSyntaxException e) {
					Crashlytics.logException(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Save a lesson detail to storage
	 * @param c context to access to storage
	 * @param lesson necessary to create the path to write the file
	 * @param detailWrapper contains all information to generate file name
	 * 
	 * @return true if success to save, false otherwise
	 */
	static boolean saveLessonDetails(Context c, Lesson lesson, DetailWrapper detailWrapper) {
		// The target file name comes from the wrapper's options, so each set of options gets its
		// own file in the lesson directory.
		boolean result = false;
		if (When.notNull(lesson) && When.notNull(detailWrapper)) {
			File lesson_file = getDetailsFile(c, lesson, detailWrapper.getOptions());
			if (When.notNull(lesson_file)) {
				// create lesson file
				if (!lesson_file.exists()) {
					try {
						boolean success = lesson_file.createNewFile();
						if (!success) {
							Crashlytics.log("Unable to createNewFile in saveLessonDetails");
							return result;
						} 
					} catch (IOException e) {
						Crashlytics.logException(e);
						return result;
					}
				} else {
					// replace the existing details file
					boolean success = lesson_file.delete();
					if (!success) {
						Crashlytics.log("Unable to delete in saveLessonDetails");
						return result;
					}
				}
				
				try {
					result = true;
					Utils.writeFile(lesson_file, GSONUtils.toJson(detailWrapper.getLessonDetail()).getBytes());
				} catch (Exception e) {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * It reads lesson details from storage
	 * @param c needed to retrieve the storage dir
	 * @param lesson necessary to know under which directory looking for
	 * @param options necessary to retrieve the file we want to read
	 * 
	 * @return the LessonDetail, or null
	 */
	public static LessonDetail readLessonDetails(Context c, Lesson lesson, DetailOptions options) {
		// Returns null for a null lesson or options, a missing or unreadable file, or empty
		// content. A read IOException is swallowed and ends as null.
		if (When.notNull(lesson) && When.notNull(options)) {
			File lesson_file = getDetailsFile(c, lesson, options);
			if (When.notNull(lesson_file)) {
				if (lesson_file.exists()) {
					
					String lessonStr = null;
					
					try {
						lessonStr = Utils.readFile(lesson_file);
					} catch (IOException e) {}
					
					if (When.notNull(lessonStr) && When.not(lessonStr.isEmpty())) {
						try {
							return GSONUtils.fromJson(lessonStr, LessonDetail.class);
						} catch (JsonSyntaxException e) {
							Crashlytics.logException(e);
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Retrieve the file containing Lesson Details.
	 * 
	 * @param c needed to retrieve Lesson Dir and file
	 * @param lesson necessary to know under which Lesson Folder 
	 * @param options needed to create the Details file name. <code>getDetailsuffix</code>
	 * 
	 * @return the file linked with lesson Details.
	 */
	private static File getDetailsFile(Context c, Lesson lesson, DetailOptions options) {
		File lesson_dir = LessonSaveHelper.getLessonDirectory(c, lesson);
		String detail_name = LessonSaveHelper.getDetailsuffix(options);
		
		return new File(lesson_dir, detail_name);
	}
	
	/**
	 * Download Lesson Image to its local path.
	 * 
	 * @param c context in order to access to storage and download images
	 * @param lesson to save
	 */
	private static void downloadLessonImage(Context c, Lesson lesson) {
		// The remote URL is read before changeImageUrl is called; the image URL of the returned
		// lesson gives the local target.
		final String imageUrl = lesson.getImageUrl();
		final String imagePath = lesson.changeImageUrl(c).getImageUrl().replace("file://", "");
		Downloader.downloadFileInBackground(imageUrl, imagePath);
		// create .nomedia file if needed
		createNoMedia(imagePath.substring(0, imagePath.lastIndexOf(File.separator)));
	}
	
	/**
	 * Download Lessons Images.
	 * 
	 * @param c context in order to access to storage and download images
	 * @param lessons to save
	 */
	private static void downloadLessonsImages(Context c, List<Lesson> lessons) {
		for (final Lesson lesson : lessons) {
			// A lesson without a lesson URL (no active offer) has no folder to hold its image.
			if (When.notNull(lesson.getLessonUrl())) {
				downloadLessonImage(c, lesson);
			}
		}
	}
	
	/**
	 * Method which creates .nomedia file if needed.
	 * 
	 * @param path where create .nomedia file.
	 */
	private static void createNoMedia(final String path) {
		// A ".nomedia" file tells the Android media scanner to skip this directory, so downloaded
		// images stay out of the gallery. Its content does not matter; a single zero byte is
		// written.
		File nomedia = new File(path + "/" + ".nomedia");
		if (!nomedia.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(nomedia);
				try {
					fos.write(0);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				Crashlytics.logException(e);
			}
		}
	}
	
	/**
	 * Download image from its Res Url to the given location, if not yet stored locally.
	 * 
	 * @param resUrl to download image from
	 * @param pathToFile to store it
	 */
	public static void downloadBDImage(final String resUrl, final String pathToFile) {
		File existingFile = new File(pathToFile);
		// The download is skipped when a file already exists at the path. The .nomedia check runs
		// either way.
		if (!existingFile.exists()) {
			Downloader.downloadFileInBackground(resUrl, pathToFile);
		}
		// create .nomedia file if needed
		createNoMedia(pathToFile.substring(0, pathToFile.lastIndexOf('/')));
	}
	
	/**
	 * Deletes the saved Home Lesson
	 */
	public static void clearHomeLesson(Context c) {
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, HOME_LESSON);
		if (When.notNull(lesson_file) && lesson_file.exists()) {
			boolean ok = lesson_file.delete();
			
			if (!ok) {
				Crashlytics.log("Unable to delete Home Lesson");
			}
		}
	}
	
	/**
	 * Deletes the saved Previous Lessons
	 */
	public static void clearPreviousLesson(Context c) {
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, PREVIOUS_LESSONS);
		if (When.notNull(lesson_file) && lesson_file.exists()) {
			boolean ok = lesson_file.delete();
			
			if (!ok) {
				Crashlytics.log("Unable to delete Previous Lesson");
			}
		}
	}
	
	/**
	 * True when a previous-lessons file exists; its content is not checked.
	 */
	public static boolean isPreviousLesson(Context c) {
		File home_dir = LessonSaveHelper.getHomeDirectory(c);
		File lesson_file = new File(home_dir, PREVIOUS_LESSONS);
		return When.notNull(lesson_file) && lesson_file.exists();
	}
	
	/**
	 * The path is relative to the lesson's directory.
	 */
	public static boolean isFileSaved(Context c, Lesson lesson, String path) {
		final File rootDir = LessonSaveHelper.getLessonDirectory(c, lesson);
		final File filePath = new File(rootDir + "/" + path);
		return filePath.exists();
	}
}
