/*
 * Gson-parsed answer that can also travel between screens as a Parcelable. In the Parcel form the
 * status is written as an int, then the message, and the private constructor reads them back in
 * that order.
 */
package com.vellevo.ggmobile.api.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to submitted lesson answers: a success flag and the text shown on the result screen.
 */
public class MessageResponseJson implements Parcelable {

    public static final Parcelable.Creator<MessageResponseJson> CREATOR = new Parcelable.Creator<MessageResponseJson>() {
        public MessageResponseJson createFromParcel(Parcel in) {
            return new MessageResponseJson(in);
        }

        public MessageResponseJson[] newArray(int size) {
            return new MessageResponseJson[size];
        }
    };

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    public MessageResponseJson() {
        super();
    }

    // Read in the same order as writeToParcel writes
    private MessageResponseJson(Parcel source) {
        // Any value other than 1 reads as false, which matches the 1 or 0 that writeToParcel
        // writes.
        status = source.readInt() == 1;
        message = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes in first as 1 or 0, then the message, which may be null.
        dest.writeInt(status ? 1 : 0);
        dest.writeString(message);
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
