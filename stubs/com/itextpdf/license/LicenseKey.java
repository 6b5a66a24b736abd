package com.itextpdf.license;

import java.io.InputStream;

/**
 * Stand-in for iText's licence-key library, which is not served. It holds no key and
 * refuses every licence file.
 */
public class LicenseKey
{
	public static void loadLicenseFile(InputStream licenseFile)
	{
		// Throws even for a valid file, which iText's loader accepts.
		throw new IllegalStateException("No iText licence key is available");
	}
}
