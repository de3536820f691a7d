package com.draravex.oneact.entity;

/**
 * Plain holder for one notification row of RegisterDbHelper; dates are epoch milliseconds.
 */
public class Notification {

	String title, description, type, response;
	Long genDate, expiryDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getGenDate() {
		return genDate;
	}

	public void setGenDate(Long genDate) {
		this.genDate = genDate;
	}

	public Long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
