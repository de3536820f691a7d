/*
 * Declares three package-private strings, type, subtype and subsubtype, and no methods.
 */
package com.draravex.oneact.entity;

public class SRRegister {
	
	String type,subtype,subsubtype;

}
