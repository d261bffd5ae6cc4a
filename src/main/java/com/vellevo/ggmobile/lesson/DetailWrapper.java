/*
 * Pairs a downloaded LessonDetail with the DetailOptions it was fetched with, so both travel
 * together as one Parcelable. Either part may be null, and isFull reports whether both are set.
 */
package com.vellevo.ggmobile.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellevo.ggmobile.module.LessonDetail;
import com.vellevo.ggmobile.utils.When;

public class DetailWrapper implements Parcelable {
  public static final Parcelable.Creator<DetailWrapper> CREATOR = new Parcelable.Creator<DetailWrapper>() {
    @Override
    public DetailWrapper createFromParcel(Parcel source) {
      return new DetailWrapper(source);
    }
    
    @Override
    public DetailWrapper[] newArray(int size) {
      return new DetailWrapper[size];
    }
  };
  private DetailOptions options;
  private LessonDetail lessonDetail;
  
  public DetailWrapper() {}
  
  private DetailWrapper(Parcel source) {
    // The read order mirrors writeToParcel: the detail first, then the options. Each class's own
    // loader is passed so the nested Parcelable can be rebuilt.
    this.setLessonDetail(source.<LessonDetail> readParcelable(LessonDetail.class.getClassLoader()));
    this.setOptions(source.<DetailOptions> readParcelable(DetailOptions.class.getClassLoader()));
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(lessonDetail, flags);
    dest.writeParcelable(options, flags);
  }
  
  public DetailOptions getOptions() {
    return options;
  }
  
  public void setOptions(DetailOptions options) {
    this.options = options;
  }
  
  public LessonDetail getLessonDetail() {
    return lessonDetail;
  }
  
  public void setLessonDetail(LessonDetail lessonDetail) {
    this.lessonDetail = lessonDetail;
  }
  
  public boolean isFull() {
    // Callers can use this to tell a complete wrapper from one that was only partly filled or
    // restored.
    return When.notNull(options) && When.notNull(lessonDetail);
  }
}
