/*
 * Holds the result of a login as Gson reads it from JSON: a success status, an errors string, the
 * email, an app key, and whether the user is new. It is a Parcelable whose two booleans travel as
 * bytes of 1 or 0, in the order status, errors, email, app key, new-user flag.
 */
package com.vellevo.ggmobile.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.utils.When;

import java.net.URLDecoder;

public class Login implements Parcelable
{
    // private Members

    @SerializedName("status")
    private boolean status = false;

    @SerializedName("errors")
    private String errors;

    @SerializedName("email")
    private String email;

    @SerializedName("app_key")
    private String appKey;

    /**
     * Starts true, so a login whose JSON lacks "new_a9user" still reports a new user, as long as
     * Gson builds the object through the no-argument constructor.
     */
    @SerializedName("new_a9user")
    private boolean isNewUser = true;

    // Constructor
    public Login()
    {

    }

    /**
     * Reads the five values in the order writeToParcel writes them. A byte of 1 is true and any
     * other byte is false.
     */
    private Login(Parcel in)
    {
        this.setStatus(in.readByte() == 1);
        this.setErrors(in.readString());
        this.setEmail(in.readString());
        this.setAppKey(in.readString());
        this.setIsNewUser(in.readByte() == 1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte)(this.status ? 1 : 0));
        dest.writeString(this.errors);
        // Writes the raw stored email, so a parcelled Login keeps it encoded and getEmail decodes
        // it again after unparcelling.
        dest.writeString(this.email);
        dest.writeString(this.appKey);
        dest.writeByte((byte)(this.isNewUser ? 1 : 0));
    }

    public static final Creator<Login> CREATOR = new Creator<Login>()
    {
        @Override
        public Login createFromParcel(Parcel source)
        {
            return new Login(source);
        }

        @Override
        public Login[] newArray(int size)
        {
            return new Login[size];
        }
    };

    // ========================
    // Getters
    // ========================

    public boolean getStatus()
    {
        return this.status;
    }

    public String getErrors()
    {
        return this.errors;
    }

    public String getEmail()
    {
        return When.notNull(this.email) ?
                URLDecoder.decode(this.email) : "";
    }

    public String getAppKey()
    {
        return this.appKey;
    }

    public boolean getIsNewUser()
    {
        return this.isNewUser;
    }

    // ================================
    // Setters
    // ================================

    public void setStatus(boolean status)
    {
        this.status = status;
    }

    public void setErrors(String errors)
    {
        this.errors = errors;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public void setIsNewUser(boolean isNewUser)
    {
        this.isNewUser = isNewUser;
    }

}
