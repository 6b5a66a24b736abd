package aaa.aaa.aaaaa.aaa.aaaaa;

/**
 * Stand-in for the JPEG encoding options of an outside image codec that is not served.
 */
public class JPEGEncodeParam
{
	float quality = 0.75F;

	public void setQuality(float quality)
	{
		this.quality = quality;
	}
}
