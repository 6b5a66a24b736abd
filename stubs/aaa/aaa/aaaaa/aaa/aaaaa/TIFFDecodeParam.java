package aaa.aaa.aaaaa.aaa.aaaaa;

/**
 * Stand-in for the TIFF decoding options of an outside image codec that is not served.
 * The TIFF is read with its own settings.
 */
public class TIFFDecodeParam
{
}
