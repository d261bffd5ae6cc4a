/*
 * Describes where a lesson detail is fetched from and posted to: a host URL, relative detail and
 * post paths, and a Type. The Builder requires the host, the detail path and the type, while the
 * post path may stay unset. Instances are passed between components as Parcelables. They are
 * written and read in the same order: type name, host, post path, detail path.
 */
package com.vellevo.ggmobile.lesson;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellevo.ggmobile.R;
import com.vellevo.ggmobile.utils.When;

import org.apache.commons.lang.NullArgumentException;

public class DetailOptions implements Parcelable {
  public static final String KEY_EXTRAS = "com.vellevo.ggmobile.lesson.OptWrapper"; 
  
  public static final Parcelable.Creator<DetailOptions> CREATOR = new Parcelable.Creator<DetailOptions>() {
    public DetailOptions createFromParcel(Parcel source) {
      return new DetailOptions(source);
    }
    
    public DetailOptions[] newArray(int size) {
      return new DetailOptions[size];
    }
  };
  
  public enum Type {
    LESSON("lesson", R.string.lesson_btn), 
    CORRECTION("correction", R.string.correction_btn),
    VOCABULARY("vocabulary", R.string.vocabulary_btn);
    
    private final String submitForm;
    private final int strResource;
    
    private Type(String value, int textResource) {
      this.submitForm = value;
      this.strResource = textResource;
    }
    
    public int getTextResource() {
      return strResource;
    }
    
    @SuppressLint("DefaultLocale")
    public String asTitle() {
      StringBuilder builder = new StringBuilder(submitForm);
      builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
      return builder.toString();
    }
  }
  
  private final String hostUrl;
  
  private final String postUrl;
  
  private final String detailUrl;
  
  private final Type type;
  
  DetailOptions(Type type, String hostUrl, String postUrl, String detailUrl) {
    this.type = type;
    this.hostUrl = hostUrl;
    this.postUrl = postUrl;
    this.detailUrl = detailUrl;
  }
  
  private DetailOptions(Parcel source) {
    // The reads must follow the order used in writeToParcel. Type.valueOf throws
    // IllegalArgumentException if the name read matches no constant.
    this(Type.valueOf(source.readString()), source.readString(), source.readString(), source.readString());
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type.name());
    dest.writeString(hostUrl);
    dest.writeString(postUrl);
    dest.writeString(detailUrl);
  }
  
  public String getPostUrl() {
    return postUrl;
  }
  
  public String getDetailUrl() {
    return detailUrl;
  }
  
  public Type getType() {
    return type;
  }
  
  public String buildDetailUrl() {
    // Joins the strings as they are, with no separator added. The host and path must already meet
    // at a single slash.
    return hostUrl + detailUrl;
  }
  
  public String buildPostUrl() {
    return hostUrl + postUrl;
  }
  
  
  
  
  public static class Builder {
    private final String bHostUrl;
    private String bPostUrl = null;
    private String bDetailUrl;
    private Type bType = null;
    
    public Builder(String hostUrl) {
      if (When.isNull(hostUrl)) {
        // A null host is rejected here, so build never needs to check it.
        throw new NullArgumentException("Host URL can't be null");
      }
      this.bHostUrl = hostUrl;
    }
    
    public Builder setDetailUrl(String detailUrl) {
      this.bDetailUrl = detailUrl;
      if (When.isNull(detailUrl)) {
        throw new NullArgumentException("Detail URL can't be null");
      }
      return this;
    }
    
    public Builder setType(Type type) {
      this.bType = type;
      if (When.isNull(type)) {
        throw new NullArgumentException("Type can not be null");
      }
      return this;
    }
    
    public Builder setPostUrl(String postUrl) {
      this.bPostUrl = postUrl;
      return this;
    }
    
    /**
     * The detail path and type are checked again here because their setters may never have been
     * called.
     */
    public DetailOptions build() {
      if (When.isNull(bDetailUrl)) {
        throw new NullPointerException("Can't build with NULL Detail URL. Set it before build");
      }
      if (When.isNull(bType)) {
        throw new NullPointerException("Can't build with NULL Type. Set it befor build");
      }
      return new DetailOptions(bType, bHostUrl, bPostUrl, bDetailUrl);
    }
  }
}
