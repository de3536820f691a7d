/*
 * Maps an RDService XML element to its required status and info attributes, plus any number of
 * Interface children listed inline, which may be absent.
 */
package com.draravex.oneact.rdservice_model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="RDService")
public class RDService {

    @Attribute(name="status")
    public String status;
    @Attribute(name="info")
    public String info;
    @ElementList(inline = true, required=false)
    public List<Interface> Interface;

}
