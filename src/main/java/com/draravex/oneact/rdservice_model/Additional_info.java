/*
 * Maps additional_info XML holding repeated Param children written inline, with no wrapping
 * element; they may be absent.
 */
package com.draravex.oneact.rdservice_model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name="additional_info")
public class Additional_info {

    @ElementList(inline = true, required=false)
    public List<Param> Param;
}
