package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho MorphoSmart SDK's captured template (see MorphoDevice). */
public class Template {

	private final byte[] data;
	private final int quality;

	Template(byte[] data, int quality) {
		this.data = data;
		this.quality = quality;
	}

	public byte[] getData() {
		return data;
	}

	public int getTemplateQuality() {
		return quality;
	}
}
