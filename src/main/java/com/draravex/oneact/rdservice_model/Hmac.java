/*
 * Maps an Hmac XML element, keeping only its text content.
 */
package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="Hmac")
public class Hmac {
    @Text
    public String text;
}
