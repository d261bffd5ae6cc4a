/*
 * Carries one lesson as Gson reads it from JSON: status, dates, text, image and thumbnail sources,
 * the lesson, post, vocabulary and correction URLs, and cached stats and reception days. It moves
 * between Android components as a Parcelable, and the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. Two lessons are equal when their lesson URL and the
 * id cut from that URL both match, and hashCode caches a value built from the same two. Several
 * flags arrive as ints or a status letter, and helper methods turn them into booleans.
 * changeImageUrl repoints the main image at a copy in the lesson's local directory.
 */
package com.vellevo.ggmobile.module;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.ReceptionDaysJson;
import com.vellevo.ggmobile.api.json.StatCacheJson;
import com.vellevo.ggmobile.lesson.LessonSaveHelper;
import com.vellevo.ggmobile.utils.FileUtils;
import com.vellevo.ggmobile.utils.When;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Lesson implements Parcelable
{
    /* CONSTANTS */
    public static final String KEY_EXTRA = "com.gymglsih.ggmobile.module.LESSON";
    public static final String KEY_EXTRA_HOME = "com.gymglsih.ggmobile.module.LESSON_HOME";

    /* PRIVATE MEMBERS */
    @SerializedName("status")
    private String status;

    @SerializedName("sent_date")
    private String sentDate;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * The JSON key "image" lands here but is exposed through getImageUrlTail and setImageUrlTail.
     * getImageUrl and setImageUrl work on imageSrc instead.
     */
    @SerializedName("image")
    private String imageUrl;

    @SerializedName("src")
    private String imageSrc;

    @SerializedName("src2x")
    private String imageSrcDouble;

    @SerializedName("http_host")
    private String htmlHost;

    @SerializedName("debug_state")
    private int debugState;

    @SerializedName("html_header")
    private String htmlHeader;

    @SerializedName("lesson_url")
    private String lessonUrl;

    @SerializedName("post_url")
    private String postUrl;

    @SerializedName("vocabulary_url")
    private String vocabularyUrl;

    @SerializedName("correction_url")
    private String correctionUrl;

    @SerializedName("has_vocabulary")
    private int hasVocabulary;

    @SerializedName("is_first_lesson")
    private boolean isFirstLesson;

    @SerializedName("referral_link")
    private String referralLink;

    @SerializedName("is_stored")
    private int isStored;

    @SerializedName("statcache")
    private StatCacheJson statcache;

    @SerializedName("days")
    private ReceptionDaysJson recDays;

    @SerializedName("shoplink")
    private String shopLink;

    @SerializedName("thumbnail_src")
    private String thumbnailSrc;

    @SerializedName("thumbnail_src2x")
    private String thumbnailSrcDouble;

    /**
     * Cached hash, where 0 means not yet computed. It is volatile so that a value stored by one
     * thread is seen by others.
     */
    private volatile int hashCode;

    /* CONSTRUCTORS */
    public Lesson()
    {
        this.hashCode = 0;
    }

    /**
     * Reads values back in the same order writeToParcel wrote them. Moving or adding a field in
     * one method without the other shifts every later value into the wrong field. The fifth string
     * goes to imageUrl through setImageUrlTail, and the sixth goes to imageSrc through
     * setImageUrl.
     */
    public Lesson(Parcel in) {
        this();
        this.setStatus(in.readString());
        this.setSentDate(in.readString());
        this.setTitle(in.readString());
        this.setDescription(in.readString());
        this.setImageUrlTail(in.readString());
        this.setImageUrl(in.readString());
        this.setHtmlHeader(in.readString());
        this.setHtmlHost(in.readString());
        this.setLessonUrl(in.readString());
        this.setPostUrl(in.readString());
        this.setVocabularyUrl(in.readString());
        this.setCorrectionUrl(in.readString());
        this.setDebugState(in.readInt());
        this.setHasVocabulary(in.readInt());
        this.setFirstLesson(in.readByte() == 1);
        this.setReferralLink(in.readString());
        this.setIsStored(in.readInt());
        this.setShopLink(in.readString());
        // Uses StatCacheJson's class loader so the parcelled stats object can be rebuilt. recDays
        // on the next line comes back through Java serialization instead.
        this.setStatCache((StatCacheJson) in.readParcelable(StatCacheJson.class.getClassLoader()));
        this.setRecDays((ReceptionDaysJson) in.readSerializable());
        this.setImageRetinaUrl(in.readString());
        this.setThumbnailUrl(in.readString());
        this.setThumbnailRetinaUrl(in.readString());
    }

    @Override
    public int hashCode()
    {
        // no lock should be required since this is valid even if the object is being mutated
        if (this.hashCode == 0)
        {
            // Built from lessonUrl and the id cut out of it, the same fields equals compares. Once
            // stored, the value is kept, so setLessonUrl has to be called before the lesson is
            // hashed. If the computed hash happens to be 0, it is rebuilt on every call.
            HashCodeBuilder builder = new HashCodeBuilder(17, 31);
            // same fields as equals()
            builder.append(this.getLessonUrl());
            builder.append(this.getId());
            this.hashCode = builder.toHashCode();
        }

        return this.hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (this == obj) return true;
        if (!(obj instanceof Lesson)) return false;
        Lesson rhs = (Lesson) obj;
        // EqualsBuilder treats two nulls as equal. Two lessons with no lesson URL therefore
        // compare equal, since both their ids are null as well.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.getLessonUrl(), rhs.getLessonUrl());
        builder.append(this.getId(), rhs.getId());

        return builder.isEquals();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here is the format that Lesson(Parcel) reads back. The boolean goes out as a
     * byte of 1 or 0, statcache goes through writeParcelable, and recDays goes through
     * writeSerializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.status);
        dest.writeString(this.sentDate);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imageSrc);
        dest.writeString(this.htmlHeader);
        dest.writeString(this.htmlHost);
        dest.writeString(this.lessonUrl);
        dest.writeString(this.postUrl);
        dest.writeString(this.vocabularyUrl);
        dest.writeString(this.correctionUrl);
        dest.writeInt(this.debugState);
        dest.writeInt(this.hasVocabulary);
        dest.writeByte((byte) (this.isFirstLesson ? 1 : 0));
        dest.writeString(this.referralLink);
        dest.writeInt(this.isStored);
        dest.writeString(this.shopLink);
        dest.writeParcelable(this.statcache, flags);
        dest.writeSerializable(this.recDays);
        dest.writeString(this.imageSrcDouble);
        dest.writeString(this.thumbnailSrc);
        dest.writeString(this.thumbnailSrcDouble);
    }

    /* PUBLIC GETTERS */
    public String getStatus() {return this.status;}

    public String getSentDate()
    {
        return this.sentDate;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getDescription()
    {
        return this.description;
    }

    /**
     * Returns imageSrc (JSON key "src"), not the imageUrl field. changeImageUrl may already have
     * replaced this value with a local file URL.
     */
    public String getImageUrl()
    {
        return this.imageSrc;
    }

    public String getImageRetinaUrl()
    {
        return this.imageSrcDouble;
    }

    public String getThumbnailUrl()
    {
        return this.thumbnailSrc;
    }

    public String getThumbnailRetinaUrl()
    {
        return this.thumbnailSrcDouble;
    }

    public String getImageUrlTail()
    {
        return this.imageUrl;
    }

    public String getHtmlHeader()
    {
        return this.htmlHeader;
    }

    public String getHtmlHost()
    {
        return this.htmlHost;
    }

    public String getLessonUrl()
    {
        return this.lessonUrl;
    }

    public String getPostUrl()
    {
        return this.postUrl;
    }

    public String getVocabularyUrl()
    {
        return this.vocabularyUrl;
    }

    public String getCorrectionUrl()
    {
        return this.correctionUrl;
    }

    public String getReferralLink()
    {
        return this.referralLink;
    }

    public StatCacheJson getStatCache() { return this.statcache; }

    public ReceptionDaysJson getReceptionDays() { return this.recDays; }

    public String getShopLink()
    {
        return this.shopLink;
    }

    public int getDebugState()
    {
        return this.debugState;
    }

    public int getHasVocabulary()
    {
        return this.hasVocabulary;
    }

    public int getIsStored()
    {
        return this.isStored;
    }

    public boolean isFirstLesson() { return this.isFirstLesson; }

    //-----------
    // Setters
    // ----------

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setSentDate(String sentDate)
    {
        this.sentDate = sentDate;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setImageUrl(String imageFullUrl)
    {
        this.imageSrc = imageFullUrl;
    }

    public void setThumbnailUrl(String thumbnailSrc)
    {
        this.thumbnailSrc = thumbnailSrc;
    }

    public void setThumbnailRetinaUrl(String thumbnailSrcDouble)
    {
        this.thumbnailSrcDouble = thumbnailSrcDouble;
    }

    public void setImageRetinaUrl(String imageSrcDouble)
    {
        this.imageSrcDouble = imageSrcDouble;
    }

    public void setImageUrlTail(String imageUrlTail)
    {
        this.imageUrl = imageUrlTail;
    }

    public void setHtmlHeader(String htmlHeader)
    {
        this.htmlHeader = htmlHeader;
    }

    public void setHtmlHost(String htmlHost)
    {
        this.htmlHost = htmlHost;
    }

    public void setLessonUrl(String lessonUrl)
    {
        this.lessonUrl = lessonUrl;
    }

    public void setPostUrl(String postUrl)
    {
        this.postUrl = postUrl;
    }

    public void setVocabularyUrl(String vocabularyUrl)
    {
        this.vocabularyUrl = vocabularyUrl;
    }

    public void setCorrectionUrl(String correctionUrl)
    {
        this.correctionUrl = correctionUrl;
    }

    public void setDebugState(int debugState)
    {
        this.debugState = debugState;
    }

    public void setHasVocabulary(int hasVocabulary)
    {
        this.hasVocabulary = hasVocabulary;
    }

    public void setFirstLesson(boolean isFirstLesson)
    {
        this.isFirstLesson = isFirstLesson;
    }

    public void setReferralLink(String referralLink)
    {
        this.referralLink = referralLink;
    }

    public void setIsStored(int isStored)
    {
        this.isStored = isStored;
    }

    public void setStatCache(StatCacheJson statCache) { this.statcache = statCache; }

    public void setRecDays(ReceptionDaysJson daysJson) { this.recDays = daysJson; }

    public void setShopLink(String shopLink)
    {
        this.shopLink = shopLink;
    }

    //-------------
    // Others
    //-------------
    public boolean hasVocabulary()
    {
        // Only exactly 1 counts as true; 0, 2 or any other value gives false. isStored follows the
        // same rule.
        return this.hasVocabulary == 1;
    }

    public boolean hasCorrection()
    {
        // True only when status is present and equals "A" in any case, so "a" also counts. A null
        // status gives false without equalsIgnoreCase being called.
        return When.notNull(this.getStatus()) && this.getStatus().equalsIgnoreCase("A");
    }

    public boolean isFullLesson()
    {
        // Delegates to When.isUsable on the lesson URL, the same value that getId and equals
        // depend on.
        return When.isUsable(this.getLessonUrl());
    }

    public boolean isStored()
    {
        return this.isStored == 1;
    }

    public String getId()
    {
        // The id is not stored. It is cut from the lesson URL again on every call.
        return Lesson.getId(this);
    }

    /**
     * Extracts the id segment from the lesson URL. For example, ".../show-lesson/abc123/L.json"
     * gives "abc123". Returns null when there is no URL or it has no such part.
     */
    public static String getId(Lesson lesson)
    {
        String id = null;
        // The match is greedy and stops only at a space, so "show-lesson/x/y/L.json" gives the id
        // "x/y". The two replace calls then strip the fixed prefix and suffix.
        String regexKey = "(show-lesson/[^ ]*/L.json)";

        Pattern pattern = Pattern.compile(regexKey);
        Matcher matcher = pattern.matcher(When.notNull(lesson.getLessonUrl()) ? lesson.getLessonUrl() : "");
        if (matcher.find()) {
            id = matcher.group();
            id = id.replace("show-lesson/", "").replace("/L.json", "");
        }
        return id;
    }

    /**
     * Android uses this to rebuild a Lesson from a Parcel through the Parcel constructor, and to
     * make typed arrays of lessons.
     */
    public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel in) {
            return new Lesson(in);
        }

        @Override
        public Lesson[] newArray(int size) {
            return new Lesson[size];
        }
    };

    public Lesson changeImageUrl(Context context)
    {

        final StringBuilder result = new StringBuilder();

        result.append("file://");
        result.append(LessonSaveHelper.getLessonDirectory(context, this).getAbsolutePath());
        result.append(File.separator);
        result.append(FileUtils.getFileNameFromPath(this.imageSrc));

        this.imageSrc = result.toString();

        return this;
    }
}
