/*
 * Maps a Demo XML element to an optional list of Param children written directly inside it.
 */
package com.draravex.oneact.rdservice_model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Demo")
public class Demo {

    @ElementList(required = false, inline = true, name = "Param",empty = true)
    public List<Param> params;
}
