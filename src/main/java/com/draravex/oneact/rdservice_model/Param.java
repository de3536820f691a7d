package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Param")
public class Param {

    @Attribute(name="name")
    public String name;
    @Attribute(name="value", required=false)
    public String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
