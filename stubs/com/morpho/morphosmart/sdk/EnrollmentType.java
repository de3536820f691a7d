package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho MorphoSmart SDK's capture option (see MorphoDevice). */
public enum EnrollmentType {
	ONE_ACQUISITIONS
}
