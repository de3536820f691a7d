/*
 * Carries reverification data as four strings (ecef, type, imsi and msisdn) and implements
 * Parcelable so Android components can pass an instance through a Parcel. CREATOR rebuilds an
 * instance by way of the private Parcel constructor.
 */
package com.draravex.oneact.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReverifictionMetaData implements Parcelable{

	String ecef;
	String type;
	public String getEcef() {
		return ecef;
	}
	public void setEcef(String ecef) {
		this.ecef = ecef;
	}
	public String getType() {
		return type;
	}
	public ReverifictionMetaData() {
		
	}
	/**
	 * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
	 * createFromParcel delegates to the private constructor below.
	 */
	public static final Parcelable.Creator<ReverifictionMetaData> CREATOR = new Parcelable.Creator<ReverifictionMetaData>() {
		public ReverifictionMetaData createFromParcel(Parcel in) {
			return new ReverifictionMetaData(in);
		}

		public ReverifictionMetaData[] newArray(int size) {
			return new ReverifictionMetaData[size];
		}
	};
	/**
	 * The fourth argument, spelled msidn, is stored in the msisdn field.
	 */
	public ReverifictionMetaData(String ecef, String type,String imsi,String msidn) {
		
		this.ecef=ecef;
		this.type=type;
		this.imsi=imsi;
		this.msisdn=msidn;
		
	}
	public void setType(String type) {
		this.type = type;
	}
	String imsi;
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	String msisdn;
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the fields in the order ecef, imsi, msisdn, type. The Parcel constructor reads them
	 * back in this same order, so the two must change together or values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ecef);
		dest.writeString(imsi);
		dest.writeString(msisdn);
		dest.writeString(type);
	}
	private ReverifictionMetaData(Parcel in) {
		ecef = in.readString();
		imsi = in.readString();
		msisdn = in.readString();
		type = in.readString();
	}
	
}
