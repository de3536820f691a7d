package com.morpho.morphosmart.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Morpho MorphoSmart SDK's list of captured templates (see MorphoDevice). */
public class TemplateList {

	final List<Template> templates = new ArrayList<Template>();

	public int getNbFVPTemplate() {
		return templates.size();
	}

	public Template getTemplate(int index) {
		return templates.get(index);
	}
}
