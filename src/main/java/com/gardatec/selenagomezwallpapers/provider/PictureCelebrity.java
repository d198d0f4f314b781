/*
 * Holds one celebrity picture (id, celebrity name, thumbnail url, full-size url and a favorite
 * flag) and can be written to and rebuilt from an Android Parcel. This lets it travel between
 * components in Intents or Bundles, with CREATOR as the entry point the platform calls to unparcel
 * it.
 */
package com.gardatec.selenagomezwallpapers.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A celebrity picture with its thumbnail and full-size url.
 *
 */
public class PictureCelebrity implements Parcelable {

	private String pictureId;
	private String celebrityName;
	private String thumbUrl;
	private String url;
	/**
	 * 0 unless set otherwise through setIsFavorite or read back from a parcel.
	 */
	private int isFavorite = 0;
	
	/**
	 * Raw Creator used by the platform to rebuild instances; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PictureCelebrity createFromParcel(Parcel in) {
                return new PictureCelebrity(in); 
        }

        public PictureCelebrity[] newArray(int size) {
                return new PictureCelebrity[size];
        }
	};
	
	public PictureCelebrity(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * thumbUrl must be non-null and contain "-150x150", otherwise indexOf returns -1 and substring
	 * throws. Example: "p-150x150.jpg" gives "p" + ".jpg" = "p.jpg".
	 */
	public PictureCelebrity(String pId, String name, String thumbUrl) {
		this.pictureId = pId;
		this.celebrityName = name;
		this.thumbUrl = thumbUrl;
		// the full-size url is the thumbnail url without the "-150x150" size suffix
		this.url = thumbUrl.substring(0,thumbUrl.indexOf("-150x150")) +
				thumbUrl.substring(thumbUrl.lastIndexOf("-150x150")+8);
	}
	
	
	public void setPictureId(String id) {
		this.pictureId = id;
	}
	
	public void setCelebrityName(String name) {
		this.celebrityName = name;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public String getPictureId() {
		return this.pictureId;
	}
	
	public String getCelebrityName() {
		return this.celebrityName;
	}
	
	public String getThumbUrl() {
		return this.thumbUrl;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public int getIsFavorite() {
		return this.isFavorite;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in readFromParcel field for field, or
		// values land in the wrong fields.
		dest.writeString(pictureId);
		dest.writeString(celebrityName);
		dest.writeString(thumbUrl);
		dest.writeString(url);
		dest.writeInt(isFavorite);
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote: four strings, then the favorite int.
	 */
	private void readFromParcel(Parcel in) {
			
			pictureId = in.readString();
			celebrityName = in.readString();
			thumbUrl = in.readString();
			url = in.readString();
			isFavorite = in.readInt();

	}
}
