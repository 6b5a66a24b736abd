/*
 * Enumerates the ICC profile header fields, pairing each with a short code and a readable
 * description. getEnumByCode maps a code back to its constant, and toString renders name, code and
 * description together.
 */
package com.garlevel.niplj.fileformat;

/**
 * ICC profile header fields.
 */
public enum ICCProfileField  {
	/**
	 * Codes run from 0x01 to 0x12 in declaration order with no duplicates, so a lookup by code
	 * matches at most one constant.
	 */
	PROFILE_SIZE((short)0x01,"Profile size"),
	CMM_TYPE((short)0x02,"Preferred CMM Type"),
	PROFILE_VERSION((short)0x03,"Profile version number"),
	PROFILE_CLASS((short)0x04,"Profile/Device Class"),
	COLORSPACE((short)0x05,"Colour space of data (possibly a derived space)"),
	PROFILE_CONNECTION_SPACE((short)0x06,"Profile Connection Space (PCS)"),
	DATE_TIME((short)0x07,"Date and time this profile was first created"),
	FILE_SIGNATURE((short)0x08,"\u2018acsp\u2019 (61637370h) profile file signature"),
	PLATFORM_SIGNATURE((short)0x09,"Primary Platform signature"),
	PROFILE_FLAGS((short)0x0A,"Profile flags to indicate various options for the CMM such as distributed processing and caching options"),
	DEVICE_MANUFACTURER((short)0x0B,"Device manufacturer of the device for which this profile is created"),
	DEVICE_MODEL((short)0x0C,"Device model of the device for which this profile is created"),
	DEVICE_ATTRIBUTES((short)0x0D,"Device attributes unique to the particular device setup such as media type"),
	RENDERING_INTENT((short)0x0E,"Rendering Intent"),
	XYZ_VALUE((short)0x0F,"The XYZ values of the illuminant of the Profile Connection Space. This must correspond to D50."),
	CREATOR_SIGNATURE((short)0x10,"Profile Creator signature"),
	PROFILE_ID((short)0x11,"Profile ID"),
	RESERVED((short)0x12,"Bytes reserved for future expansion - must be set to zero (3/0 of ISO 646)");
	
	
	
	/**
	 * Assigned only in the constructor and never changed afterwards.
	 */
	private short code;
	private String description;

	private ICCProfileField(short code, String description) {
		this.code = code;
		this.description = description;
	}

	public short getCode() {
		return code;
	}

	public String getDescription(){
		return description;
	}

	/**
	 * Scans every constant in declaration order and returns the first whose code equals the
	 * argument. A code outside 0x01 to 0x12, such as 0 or 0x13, returns null, so callers must
	 * check.
	 */
	public static ICCProfileField getEnumByCode(short code) {
		for (ICCProfileField status : ICCProfileField.values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		return null;
	}

	
	@Override
	public String toString() {
		StringBuilder sb= new StringBuilder();
		sb.append("name:").append(name());
		// The short is appended in decimal, so PROFILE_FLAGS prints code:10 rather than 0x0A.
		sb.append(", code:").append(code);
		sb.append(", description:").append(description);
		return sb.toString();
	}

	
}
