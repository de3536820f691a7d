/*
 * Maps a Skey XML element to its required ci attribute and its text content.
 */
package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Skey")
public class Skey {

    @Attribute(name = "ci")
    public String ci;
    @Text
    public String text;
}
