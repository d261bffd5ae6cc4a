/*
 * Maps lessons to directories on disk. The root is the app's external files directory when
 * external storage is mounted, and the internal files directory otherwise. Under the root sit HOME
 * and LESSONS, with one subdirectory per lesson named by an id taken from its lesson URL. Detail
 * URL endings are also mapped to the file names used when storing details.
 */
package com.vellevo.ggmobile.lesson;

import android.content.Context;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.utils.FileUtils;
import com.vellevo.ggmobile.utils.When;

import java.io.File;

public final class LessonSaveHelper {
  private static final String LESSONS_DIR_NAME = "LESSONS";
  private static final String HOME_DIR_NAME = "HOME";
  static final String LESSON_SUFFIX = "/L.json";
  static final String CORRECTION_SUFFIX = "/F.json";
  static final String VOCABULARY_SUFFIX = "/FOFF.json";
  static final String LESSON_ID = "L.json";
  static final String CORRECTION_ID = "F.json";
  static final String VOCABULARY_ID = "FOFF.json";
  private static final String LESSON_PREFIX = "/m/2/show-lesson/";
  
  private LessonSaveHelper() {
  }
  
  /**
   * The id is the lesson URL with the prefix and suffix removed, so "/m/2/show-lesson/42/L.json"
   * gives "42". It is null when the URL is null.
   */
  static String getLessonId(Lesson lesson) {
    String lessonId = null;
    if(When.isNull(lesson.getLessonUrl())) {
      Crashlytics.setString("getLessonId", "lesson.getLessonUrl() is null");
    }
    if (When.notNull(lesson) && When.notNull(lesson.getLessonUrl())) {
      lessonId = lesson.getLessonUrl()
                       .replace(LESSON_PREFIX, "")
                       .replace(LESSON_SUFFIX, "");
    }
    return lessonId;
  }
  
  /**
   * Returns the stored file name for a lesson, correction or vocabulary URL. It returns null for
   * any other ending or for missing options.
   */
  static String getDetailsuffix(DetailOptions options) {
    String detailId = null;
    if (When.notNull(options)) {
      String detailUrl = options.getDetailUrl();
      if (When.notNull(detailUrl)) {
        if (detailUrl.endsWith(LESSON_SUFFIX)) {
          detailId = LESSON_ID;
        } else if (detailUrl.endsWith(CORRECTION_SUFFIX)) {
          detailId = CORRECTION_ID;
        } else if (detailUrl.endsWith(VOCABULARY_SUFFIX)) {
          detailId = VOCABULARY_ID;
        }
      }
    }
    return detailId;
  }
  
  
  public static File getHomeDirectory(Context context) {
    // A leading separator in the child name still resolves under the root directory.
    return getDirectory(new File(getRootDirectory(context), File.separator + HOME_DIR_NAME));
  }
  
  public static File getLessonDirectory(Context context, Lesson lesson) {
    File lessonDirectory = null;
    final String lessonDirName = getLessonId(lesson);
    if (When.notNull(lessonDirName)) {
      final File lessonsDir = getLessonsDirectory(context);
      if (When.notNull(lessonsDir)) {
        lessonDirectory = getDirectory(new File(lessonsDir, File.separator + lessonDirName));
      }
    }
    return lessonDirectory;
  }
  
  public static File getLessonsDirectory(Context context) {
    return getDirectory(new File(getRootDirectory(context), File.separator + LESSONS_DIR_NAME));
  }
  
  /**
   * Deletes the whole LESSONS tree. Because getLessonsDirectory creates the directory, it already
   * exists again before the delete runs.
   */
  public static boolean clearLessonsDirectory(Context context) {
    return FileUtils.deleteDirectory(getLessonsDirectory(context));
  }
  
  static File getRootDirectory(Context context) {
    final String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return context.getExternalFilesDir(null);
    }
    return context.getFilesDir();
  }
  
  static File getDirectory(File dir) {
    // mkdir creates only the last level, so the parent must exist. That is why the lesson path is
    // built from getLessonsDirectory. If creation fails it is only logged, and the directory is
    // still returned.
    if (When.notNull(dir) && When.not(dir.exists())) {
      boolean status = dir.mkdir();
      if(!status) Crashlytics.log("Unable to create directory");
    }
    return dir;
  }
}
