/*
 * Holds one retailer's registration details as twelve string fields, each with a getter and
 * setter. The fields cover connection type, identifiers, OTP, and the point-of-sale name, code and
 * address lines.
 */
package com.draravex.oneact.entity;

public class RetailerRegister {
	
	/**
	 * The fields are package-private, so classes in this package can read or write them without
	 * the accessors. Each stays null until its setter runs.
	 */
	String connType,uidai,retailerNum,otp,posName,posCode,posAdd1,posAdd2,posAdd3,vtc,state,pin;
	
	public String getConnType() {
		return connType;
	}

	public void setConnType(String connType) {
		this.connType = connType;
	}

	public String getUidai() {
		return uidai;
	}

	public void setUidai(String uidai) {
		this.uidai = uidai;
	}

	public String getRetailerNum() {
		return retailerNum;
	}

	public void setRetailerNum(String retailerNum) {
		this.retailerNum = retailerNum;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

	public String getPosCode() {
		return posCode;
	}

	public void setPosCode(String posCode) {
		this.posCode = posCode;
	}

	/**
	 * posAdd1 to posAdd3, vtc, state and pin together make up the point-of-sale address, which
	 * ForignCustomerCafScreen copies into separate views.
	 */
	public String getPosAdd1() {
		return posAdd1;
	}

	public void setPosAdd1(String posAdd1) {
		this.posAdd1 = posAdd1;
	}

	public String getPosAdd2() {
		return posAdd2;
	}

	public void setPosAdd2(String posAdd2) {
		this.posAdd2 = posAdd2;
	}

	public String getPosAdd3() {
		return posAdd3;
	}

	public void setPosAdd3(String posAdd3) {
		this.posAdd3 = posAdd3;
	}

	public void setResponse(String localizedMessage) {
		
	}

	public String getVtc() {
		return vtc;
	}

	public void setVtc(String vtc) {
		this.vtc = vtc;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}



}
