package com.vellevo.ggmobile.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.vellevo.ggmobile.VellevoConfig;
import com.vellevo.ggmobile.VellevoSettings;
import com.vellevo.ggmobile.api.API;
import com.vellevo.ggmobile.api.SimpleGETRequest;
import com.vellevo.ggmobile.module.Lesson;
import com.vellevo.ggmobile.module.LessonDetail;
import com.vellevo.ggmobile.utils.Downloader;
import com.vellevo.ggmobile.utils.FileUtils;
import com.vellevo.ggmobile.utils.When;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import roboguice.service.RoboIntentService;

public class DownloadLessonService extends RoboIntentService {
  public static final String KEY_START_FLAG = "com.vellevo.lesson.offline_mode.DOWNLOAD_TYPE"; 
  public static final int FLAG_LOAD_LESSON = 20102;
  public static final int FLAG_LOAD_DETAILS = 30102;
  
  @Inject
  private VellevoSettings settings;
  
  @Inject
  private VellevoConfig config;
  
  public DownloadLessonService() {
    super("Lesson Download Service");
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    if (When.notNull(intent)) {
      Bundle extras = intent.getExtras();
      if (When.notNull(extras)) {
        // A missing flag defaults to loading the home lesson.
        int startFlag = extras.getInt(KEY_START_FLAG, FLAG_LOAD_LESSON);
        if (startFlag == FLAG_LOAD_LESSON) {
          downloadLesson();
        } else if (startFlag == FLAG_LOAD_DETAILS) {
          Lesson lesson = extras.getParcelable(Lesson.KEY_EXTRA);
          DetailOptions options = extras.getParcelable(DetailOptions.KEY_EXTRAS);
          // If either parcelable is missing, nothing is downloaded and no progress broadcast is
          // sent.
          if (When.notNull(lesson) && When.notNull(options)) {
            downloadLessonDetails(lesson, options);
          }
        }
      }
    }
  }
  
  private void downloadLesson() {
    Lesson lesson = null;
    try {
      // Any exception from the request is logged and leaves the lesson null, so a failed fetch
      // ends quietly.
      lesson = buildServiceRequest(Lesson.class, config.getHomeURL()).execute();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    if (When.notNull(lesson)) {
      
      
      // The home lesson is saved before its details are fetched, so it stays stored even if the
      // detail download fails.
      LessonSaver.saveHomeLesson(getApplicationContext(), lesson);
      
      // The options come from the lesson itself with type LESSON. setDetailUrl throws if the
      // lesson has no lesson URL.
      DetailOptions.Builder optBuilder = new DetailOptions.Builder(lesson.getHtmlHost());
      optBuilder.setPostUrl(lesson.getPostUrl());
      optBuilder.setDetailUrl(lesson.getLessonUrl());
      optBuilder.setType(DetailOptions.Type.LESSON);
      downloadLessonDetails(lesson, optBuilder.build());
    }
  }
  
  private void downloadLessonDetails(Lesson lesson, DetailOptions options) {
    LessonDetail lessonDetail = null;
    try {
      lessonDetail = buildServiceRequest(LessonDetail.class, options.buildDetailUrl()).execute();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    if (When.notNull(lessonDetail)) {
      //build detailWrapper
      DetailWrapper wrapper = new DetailWrapper();
      wrapper.setLessonDetail(lessonDetail);
      wrapper.setOptions(options);
      int currentResourceIndex = 0;
      int totalResourcesCount = wrapper.getLessonDetail().getResources().getRequired().size();
      
      File lessonDir = LessonSaveHelper.getLessonDirectory(getApplicationContext(), lesson);
      
      // Progress is shown only when at least one required file is missing. If every file exists,
      // only the closing hide broadcast is sent.
      if(!alreadyDownloadedResources(lessonDetail, lessonDir)) {
        //Show Progress
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.vellevo.ggmobile.activity.SHOW_PROGRESS"));
      }
      
      if (When.notNull(lessonDir)) {
        ListIterator<String> resourcePathIterator = wrapper.getLessonDetail().getResources().getRequired().listIterator();
        while (resourcePathIterator.hasNext()) {
          String resourcePath = resourcePathIterator.next();
          String fileName = FileUtils.getFileNameFromPath(resourcePath);
          File resFile = new File(lessonDir, fileName);
          // Files that already exist are not downloaded again, but their URLs are still rewritten
          // below.
          if (When.notNull(resFile) && When.not(resFile.exists())) {
            try {
              boolean status = resFile.createNewFile();
              if(!status) Crashlytics.log("Unable to createNewFile in downloadLessonDetails");
            } catch (IOException e) {
              Crashlytics.logException(e);
            }
            if (resFile.exists()) {
              Downloader.downloadFileOnMainThread(resourcePath, resFile.getAbsolutePath());

              replaceUrlInFile(resFile, resourcePath, lesson.getHtmlHost());
            }
          }
          String newResourceLocation = "file://" + resFile.getAbsolutePath();
          changeResourceUrl(wrapper, resourcePathIterator, resourcePath, newResourceLocation);
          currentResourceIndex++;

          // The count goes from 1 to the total, one broadcast per resource.
          updateProgress(currentResourceIndex, totalResourcesCount);
        }
      }
      
      //save Details
      LessonSaver.saveLessonDetails(getApplicationContext(), lesson, wrapper);
    }
    // The hide broadcast is sent on every path through this method, including a failed detail
    // fetch.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.vellevo.ggmobile.activity.HIDE_PROGRESS"));
  }
  
  // Rewrites root-relative and parent-relative url() references in downloaded CSS files to absolute URLs
  private static void replaceUrlInFile(File file, String resourcePath, String hostName) {
    List<String> lines = new ArrayList<String>();
    String[] splittedUrl = resourcePath.split("/");
    String hostUrl = splittedUrl[0]+"/"+splittedUrl[1]+"/"+splittedUrl[2]+"/";
    String beforeUrl = "";
    for(int i = 0; i < splittedUrl.length-2 ; i++) {
      beforeUrl += splittedUrl[i]+"/";
    }
    
    if(resourcePath.endsWith(".css")) {
      try {
        BufferedReader in = new BufferedReader(new FileReader(file));
        String line = "";
        try {
          line = in.readLine();
        }
        catch(OutOfMemoryError err) {
          err.printStackTrace();
        }
        while (line != null) {
          // Only files whose path ends in ".css" reach here. Each line is rewritten before being
          // stored, and the whole file is read before it is overwritten.
          line = line.replaceAll("url\\(/", "url("+hostUrl);
          line = line.replaceAll("url\\(\\.\\./", "url("+beforeUrl);
          lines.add(line);
          line = in.readLine();
        }
        in.close();

        PrintWriter out = new PrintWriter(file);

        for (String l : lines) {
          out.println(l);
        }
        out.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }
  
  /**
   * Each request carries the user agent and app key taken from the injected settings.
   */
  private <T> SimpleGETRequest<T> buildServiceRequest(Class<? extends T> clss, String url) {
    SimpleGETRequest<T> request = new SimpleGETRequest<T>(clss);
    request.setUrl(url);
    request.addHeader(API.KEY_USER_AGENT, settings.getUserAgent());
    request.addHeader(API.KEY_APPKEY, settings.getLogin().getAppKey());
    return request;
  }
  
  private void changeResourceUrl(DetailWrapper wrapper, ListIterator<String> resourcePathIterator, String originalUrl, String newResourceLocation) {
    
    // Pages, header and inputs all use String.replace, so every occurrence of the original URL is
    // swapped in each text.
    ListIterator<String> iterator = wrapper.getLessonDetail().getPages().listIterator();
    while(iterator.hasNext()) {
      String page = iterator.next();
      // originalUrl is matched as plain text, so a query string or dots in it match only themselves.
      iterator.set(page.replace(originalUrl, newResourceLocation));
    }

    wrapper.getLessonDetail().setHeader(wrapper.getLessonDetail().getHeader().replace(originalUrl, newResourceLocation));
    wrapper.getLessonDetail().setInputs(wrapper.getLessonDetail().getInputs().replace(originalUrl, newResourceLocation));


    // Setting the value through the caller's iterator changes the required-resource list in place,
    // so the saved wrapper lists local paths. The call is valid because next() was called just
    // before.
    resourcePathIterator.set(newResourceLocation);
  }

  /**
   * Returns true only if a file with each required resource's name exists in lessonDir. An empty
   * resource list returns true.
   */
  private boolean alreadyDownloadedResources(LessonDetail lessonDetail, File lessonDir) {
    ListIterator<String> resourcePathIterator = lessonDetail.getResources().getRequired().listIterator();
    while (resourcePathIterator.hasNext()) {
      String resourcePath = resourcePathIterator.next();
      String fileName = FileUtils.getFileNameFromPath(resourcePath);
      File resFile = new File(lessonDir, fileName);
      if(!resFile.exists()) {
        return false;
      }
    }
    return true;
  }
  
  private void updateProgress(int current, int totalCount) {
    // The receiver reads the ints "current" and "total" from the extras.
    final Intent i = new Intent("com.vellevo.ggmobile.activity.PROGRESS_RECEIVED");
    final Bundle data = new Bundle();
    data.putInt("current", current);
    data.putInt("total", totalCount);
    i.putExtras(data);
    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
  }
}
