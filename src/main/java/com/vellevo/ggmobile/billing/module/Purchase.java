/*
 * Holds one purchase made of item type, original JSON and signature, stored as an ORMLite table
 * row, passed between components as a Parcelable and serialized with Gson for upload. The
 * three-argument and parcel constructors keep the raw JSON string and also parse it into a
 * PurchaseJson view. The no-argument constructor and setters serve ORMLite, and objects built that
 * way keep the parsed view null, so getPurchaseJson returns null for rows read from the database.
 */
package com.vellevo.ggmobile.billing.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.GSONUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Purchase implements Parcelable {
    
    public static final String KEY_BUNDLE_EXTRA="com.vellevo.ggmobile.billing.module.Purchase";
    
    @SerializedName("item_type")
    @DatabaseField(columnName = Contract.ITEM_TYPE, canBeNull = false)
	private String mItemType;
    @SerializedName("json")
    @DatabaseField(columnName = Contract.ORIGINAL_JSON, canBeNull = false)
	private String mOriginalJson;
    @SerializedName("signature")
    @DatabaseField(columnName = Contract.SIGNATURE, canBeNull = false)
	private String mSignature;
    /**
     * Generated key under the BaseColumns _ID name; it is not written to the parcel, so a
     * parcelled copy has id 0.
     */
    @DatabaseField(columnName = Contract._ID, generatedId = true, unique = true)
    private int id; 
    
    /**
     * Not a database column, so only the parsing constructors fill it.
     */
    private PurchaseJson mPurchaseJson;

    public void setItemType(String mItemType) {
        this.mItemType = mItemType;
    }

    /**
     * Does not refresh mPurchaseJson.
     */
    public void setOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }

    public void setSignature(String mSignature) {
        this.mSignature = mSignature;
    }
    
    /**
     * Required by ORMLite
     */
    public Purchase(){
        
    }
	
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mPurchaseJson = parsPurchaseJson(mOriginalJson);
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them; changing one side requires
	 * changing the other.
	 */
	private Purchase(Parcel source) {
		mItemType = source.readString();
		mOriginalJson = source.readString();
		mSignature = source.readString();
		mPurchaseJson = parsPurchaseJson(mOriginalJson);
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mItemType);
        dest.writeString(mOriginalJson);
        dest.writeString(mSignature);
    }
	
	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}

	public String getItemType() {
	    return mItemType;
	}

	public String getOriginalJson() {
	    return mOriginalJson;
	}

	public String getSignature() {
	    return mSignature;
	}
	
	public PurchaseJson getPurchaseJson() {
	    return mPurchaseJson;
	}

	/**
	 * Column names match the SerializedName keys used above; _ID comes from BaseColumns.
	 */
	public static class Contract implements BaseColumns {
		public static final String ITEM_TYPE = "item_type";
		public static final String ORIGINAL_JSON = "json";
		public static final String SIGNATURE = "signature";
	}
	
	private PurchaseJson parsPurchaseJson(String json) {
        return GSONUtils.fromJson(json, PurchaseJson.class);
    }
	
	public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        public Purchase createFromParcel(Parcel source) {
            return new Purchase(source);
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
