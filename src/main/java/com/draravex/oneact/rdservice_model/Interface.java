/*
 * Maps an Interface XML element from its two required attributes, id and path.
 */
package com.draravex.oneact.rdservice_model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Interface")
public class Interface {

    @Attribute(name="id")
    String id;
    @Attribute(name="path")
    String path;
}
