/*
 * Maps a Data XML element to its required type attribute and its text content.
 */
package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Data")
public class Data {
    @Attribute(name="type")
    public String type;
    @Text
    public String text;
}
