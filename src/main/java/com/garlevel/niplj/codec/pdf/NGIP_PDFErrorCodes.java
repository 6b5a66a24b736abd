/*
 * Collects the integer status codes that the PDF functions return, and the values divide by sign:
 * 1 means success, 0 means not defined, the positive values above 1 (7501, 7502 and 9001) are
 * warnings, and every constant whose name contains ERR, along with NGIM_FAILURE, is negative. The
 * negative codes fall into numbered bands: one code per null argument from -7351, one code per
 * invalid argument from -7371, and a run from -7600 downward that names the operation or input
 * condition that failed. The class holds only static final ints, so callers compare a result
 * against these fields.
 */
package com.garlevel.niplj.codec.pdf;

/**
 * This class defines the various error codes for the PDF functions.
 * 
 * 
 */
public class NGIP_PDFErrorCodes
{

	/**
	 * Success is 1 rather than 0, so a result cannot be tested as a flag where zero means success.
	 */
	public static final int	NGIM_SUCCESS										= 1;
	/**
	 * Zero sits between the success value and the negative errors and names no specific failure,
	 * so a check for a negative result does not catch it.
	 */
	public static final int	NGIM_ERR_NOT_DEFINED								= 0;

	/**
	 * A positive warning: by its name not every annotation was added, yet it passes any test that
	 * only looks for negative results.
	 */
	public static final int	NGIM_WRN_ALL_ANNOT_NOT_ADDED						= 9001;

	/**
	 * Each null-argument code is -7350 minus the argument's position, so a null third argument
	 * maps to -7350 - 3 = -7353; this band covers positions 1 to 17.
	 */
	public static final int	NGIM_ERR_PARAM1_NULL								= -7351;
	public static final int	NGIM_ERR_PARAM2_NULL								= -7352;
	public static final int	NGIM_ERR_PARAM3_NULL								= -7353;
	public static final int	NGIM_ERR_PARAM4_NULL								= -7354;
	public static final int	NGIM_ERR_PARAM5_NULL								= -7355;
	public static final int	NGIM_ERR_PARAM6_NULL								= -7356;
	public static final int	NGIM_ERR_PARAM7_NULL								= -7357;
	public static final int	NGIM_ERR_PARAM8_NULL								= -7358;
	public static final int	NGIM_ERR_PARAM9_NULL								= -7359;
	public static final int	NGIM_ERR_PARAM10_NULL								= -7360;
	public static final int	NGIM_ERR_PARAM11_NULL								= -7361;
	public static final int	NGIM_ERR_PARAM12_NULL								= -7362;
	public static final int	NGIM_ERR_PARAM13_NULL								= -7363;
	public static final int	NGIM_ERR_PARAM14_NULL								= -7364;
	public static final int	NGIM_ERR_PARAM15_NULL								= -7365;
	public static final int	NGIM_ERR_PARAM16_NULL								= -7366;
	public static final int	NGIM_ERR_PARAM17_NULL								= -7367;

	/**
	 * Each invalid-argument code is -7370 minus the position, so a bad fifth argument gives -7375;
	 * this band stops at position 15, and -7386 after it is a general invalid-argument code with
	 * no position.
	 */
	public static final int	NGIM_ERR_INVALID_PARAM1								= -7371;
	public static final int	NGIM_ERR_INVALID_PARAM2								= -7372;
	public static final int	NGIM_ERR_INVALID_PARAM3								= -7373;
	public static final int	NGIM_ERR_INVALID_PARAM4								= -7374;
	public static final int	NGIM_ERR_INVALID_PARAM5								= -7375;
	public static final int	NGIM_ERR_INVALID_PARAM6								= -7376;
	public static final int	NGIM_ERR_INVALID_PARAM7								= -7377;
	public static final int	NGIM_ERR_INVALID_PARAM8								= -7378;
	public static final int	NGIM_ERR_INVALID_PARAM9								= -7379;
	public static final int	NGIM_ERR_INVALID_PARAM10							= -7380;
	public static final int	NGIM_ERR_INVALID_PARAM11							= -7381;
	public static final int	NGIM_ERR_INVALID_PARAM12							= -7382;
	public static final int	NGIM_ERR_INVALID_PARAM13							= -7383;
	public static final int	NGIM_ERR_INVALID_PARAM14							= -7384;
	public static final int	NGIM_ERR_INVALID_PARAM15							= -7385;
	public static final int	NGIM_ERR_INVALID_PARAM								= -7386;
	/**
	 * From -7600 the codes name a failing operation or condition rather than an argument position,
	 * and they count down by one per code as far as -7650.
	 */
	public static final int	NGIM_ERR_INVALID_MARGIN								= -7600;
	/**
	 * -7601 and NGIM_ERR_INITIALIZING_PDF (-7606) are separate values whose names differ only in
	 * tense, so a check must name the exact one it expects.
	 */
	public static final int	NGIM_ERR_INITIALIZE_PDF								= -7601;
	public static final int	NGIM_ERR_IMAGE										= -7602;
	public static final int	NGIM_ERR_INVALID_WIDTH								= -7603;
	public static final int	NGIM_ERR_INVALID_HEIGHT								= -7604;
	public static final int	NGIM_ERR_PUTIMAGE									= -7605;
	public static final int	NGIM_ERR_INITIALIZING_PDF							= -7606;
	public static final int	NGIM_ERR_FONT										= -7607;
	public static final int	NGIM_ERR_DRAWLINE									= -7608;
	public static final int	NGIM_ERR_ENCONDING_NOT_SUPPORTED_FOR_THIS_FONT		= -7609;
	public static final int	NGIM_ERR_ADDPAGE									= -7610;
	public static final int	NGIM_ERR_CIRCLE										= -7611;
	public static final int	NGIM_ERR_INVALID_COLOR_COMBINATION					= -7612;
	public static final int	NGIM_ERR_RECTANGLE									= -7613;
	public static final int	NGIM_ERR_CONCATENATEPDF								= -7614;
	public static final int	NGIM_ERR_OPEN_DESTINATION_PDF						= -7615;
	/**
	 * Opening failures (-7615, -7616) are separate from the existence checks for the same source
	 * and destination files (-7617, -7618).
	 */
	public static final int	NGIM_ERR_OPEN_SOURCE_PDF							= -7616;
	public static final int	NGIM_ERR_SOURCE_FILE_DOES_NOT_EXISTS				= -7617;
	public static final int	NGIM_ERR_DESTINATION_FILE_DOES_NOT_EXISTS			= -7618;
	public static final int	NGIM_ERR_SPLITPDF									= -7619;
	public static final int	NGIM_ERR_SETFONT									= -7620;
	public static final int	NGIM_ERR_FONT_NOT_SUPPORTED							= -7621;

	/**
	 * These codes report a bad font name, encoding or size/style pairing as one code, without
	 * saying which part was wrong.
	 */
	public static final int	NGIM_ERR_FONTNAME_OR_ENCODINGSCHEME_OR_ITS_COMBINATION	= -7622;
	public static final int	NGIM_ERR_READ_SYSTEM_INSTALLED_FONTS_REGISTRY			= -7623;
	public static final int	NGIM_ERR_FONTSIZE_OR_FONTSTYLE_OR_ITS_COMBINATION		= -7624;
	public static final int	NGIM_ERR_READ_FONT										= -7625;

	public static final int	NGIM_ERR_WRITETEXT									= -7626;
	public static final int	NGIM_ERR_INSUFFICIENT_COORDINATES_FOR_TEXT			= -7627;
	public static final int	NGIM_ERR_ADD_TEXT									= -7628;
	public static final int	NGIM_ERR_SETHYPERLINK								= -7629;
	public static final int	NGIM_ERR_ANNOTATION									= -7630;
	/**
	 * NGIM_ERR_CLOSEPDF (-7631) and NGIM_ERR_CLOSINGPDF (-7638) are distinct values despite their
	 * similar names.
	 */
	public static final int	NGIM_ERR_CLOSEPDF									= -7631;
	public static final int	NGIM_ERR_SETIMAGEHYPERLINK							= -7632;

	public static final int	NGIM_ERR_ADDHEADERFOOTER							= -7633;
	public static final int	NGIM_ERR_ELLIPSE									= -7634;
	public static final int	NGIM_ERR_ADDHEADER									= -7635;
	public static final int	NGIM_ERR_ADDFOOTER									= -7636;
	public static final int	NGIM_ERR_ADDHEADERIMAGE								= -7637;
	public static final int	NGIM_ERR_CLOSINGPDF									= -7638;
	public static final int	NGIM_ERR_ADDHEADERATEND								= -7639;
	public static final int	NGIM_ERR_ADDFOOTERATEND								= -7640;
	public static final int	NGIM_ERR_SETPASSWORD								= -7641;
	public static final int	NGIM_ERR_EXTRACTIMAGES								= -7642;
	public static final int	NGIM_ERR_EXTRACTPDFRANGE							= -7643;

	/**
	 * -7644 to -7650 continue the same band, covering page counting, XML reading and writing, form
	 * filling, and hyperlink source and destination.
	 */
	public static final int NGIM_ERR_PDF_COUNT									= -7644;
	public static final int NGIM_ERR_OPEN_XML									= -7645;
	public static final int NGIM_ERR_XMLWRITE									= -7646;
	public static final int NGIM_ERR_PDFFORMFILLING								= -7647;
	public static final int NGIM_ERR_READ_XML									= -7648;
	public static final int NGIM_ERR_SETHYPERLINKSOURCE							= -7649;
	public static final int NGIM_ERR_SETHYPERLINKDEST							= -7650;


	/**
	 * Numbering skips -7659 to -7664 and resumes here; from this point the values do not run in
	 * file order, so a code's numeric neighbour may be declared elsewhere in the class.
	 */
	public static final int NGIM_ERR_BITCOUNT_NOT_SUPPORTED						= -7665;

	public static final int NGIM_ERR_INVALID_COMPRESSION						= -7666;
	public static final int NGIM_ERR_IN_GETWRITABLETEXT							= -7677;
	public static final int NGIM_ERR_IMGFL32_FAILURE 							= -7667;
	public static final int NGIM_ERR_IN_FILE_OPEN								= -7668;
	public static final int NGIM_ERR_IN_FUNC_GET_IMAGE_OBJECT					= -7669;
	public static final int NGIM_ERR_IN_FREE_MEM								= -7670;
	public static final int NGIM_ERR_SOURCE_FILE_ALREADY_EXISTS					= -7671;
	public static final int NGIM_ERR_MEM_LOCK 									= -7672;
	public static final int NGIM_ERR_IMGAP32_FAILURE 							= -7673;
	public static final int NGIM_ERR_CONDTIONAL_CONCA_FAILED 					= -7674;
	public static final int NGIM_ERR_DYNAMIC_HEIGHT_CALCULATION                 = -7675;
	public static final int NGIM_ERR_TEXT_EXTRACTION_FAILED                 	= -7676;
	
	public static final int NGIM_ERR_INVALID_HEIGHT_OR_WIDTH                = 	-7679;

	// PDFA Added
	public static final int	NGIM_ERR_IMAGEPDFA 									= -7651;
	/**
	 * The PDF/A codes fill -7651 to -7655, the gap between the hyperlink codes ending at -7650 and
	 * the multi-image codes starting at -7656.
	 */
	public static final int NGIM_ERR_TEXTPDFA 									= -7652;
	public static final int NGIM_ERR_INITIALIZE_PDFA 							= -7653;
	public static final int NGIM_ERR_CLOSEPDFA 									= -7654;
	/**
	 * This pair mirrors -7601/-7606 for PDF/A: the INITIALIZE and INITIALIZING codes are distinct
	 * values.
	 */
	public static final int NGIM_ERR_INITIALIZING_PDFA 							= -7655;
	
	/**
	 * -7656 to -7658 cover multi-image handling and resolution lookup; -7678 just after them is in
	 * value order next to the codes near -7677.
	 */
	public static final int NGIM_ERR_MULTIIMAGEFUNCTION							= -7656;
	public static final int NGIM_ERR_ISMULTIIMAGE								= -7657;
	public static final int NGIM_ERR_GETDPI										= -7658;
	public static final int NGIM_ERR_IN_APPLYINGJPEG_COMPRESSION                = -7678;
	public static final int NGIM_ERR_IN_GETFILEFORMATTYPE	                     = -7679;
	
	/**
	 * -7680 to -7692 name image-format, corrupt-file, existing-output, font-detail and
	 * text-writing failures.
	 */
	public static final int NGIM_ERR_IN_FL_LOADJBIG_INTO_DIB                    = -7680;
	public static final int NGIM_ERR_IN_GetJBIG2CompressedImageObject            = -7681;
	public static final int NGIM_ERR_FILETYPE_NOT_SUPPORTED                         = -7682;
	public static final int NGIM_ERR_ISPDFCORRUPTED                                 = -7683;
	public static final int NGIM_ERR_INITIALIZE_PASSWORD_PDF                     = -7684;
	public static final int NGIM_ERR_NO_PDFFILES_IN_GIVEN_FOLDER                 = -7685;
	public static final int NGIM_ERR_OUTFILE_ALREADY_EXISTS                     = -7686;
	public static final int NGIM_ERR_PDF_CORRUPTED                     	     	= -7687;
	public static final int NGIM_ERR_NON_JPEG_INPUTIMAGE                     	= -7688;
	public static final int NGIM_ERR_PDF_FILE_ALREADY_EXISTS                    = -7689; 
	public static final int NGIM_ERR_NO_FONTDETAILS_PRESENT                     = -7690; 
	public static final int NGIM_ERR_WRITELINE                     				= -7691; 
	public static final int NGIM_ERR_BULKTEXTWRITE                    			= -7692;
	/**
	 * The coordinate, page-number, direction and alignment codes (-7693 to -7698) have one code
	 * per kind of argument, unlike the position-based bands at -7351 and -7371.
	 */
	public static final int NGIM_ERR_INVALID_XCOORDINATE                        = -7693;
	
	public static final int NGIM_ERR_INVALID_YCOORDINATE                        = -7694;
	public static final int NGIM_ERR_INVALID_PAGENUMBER                         = -7695;
	public static final int NGIM_ERR_INVALID_WRITE_DIRECTION                    = -7696;
	public static final int NGIM_ERR_INVALID_H_ALIGNMENT                        = -7697;
	public static final int NGIM_ERR_INVALID_V_ALIGNMENT                        = -7698;
	
	/**
	 * Certificate reading, signing and metadata in edit mode get -7699 to -7701; the non-edit-mode
	 * metadata failure is -7709, declared a few lines below.
	 */
	public static final int NGIM_ERR_IN_READING_DIGITAL_CERTIFICATE			= -7699;
	public static final int NGIM_ERR_IN_SIGNPDF_EDITMODE						= -7700;
	public static final int NGIM_ERR_IN_ADDMETADATA_EDITMODE					= -7701;
	
	/**
	 * Raised when the list of page numbers and the list of locations differ in length.
	 */
	public static final int NGIM_ERR_PAGENUMBERS_NOTEQUAL_LOCATIONS				= -7702;
	public static final int NGIM_ERR_INSERTPAGESEDITMODE 						= -7703;
	/**
	 * A positive warning declared among errors, so a sign check treats it as a non-failure.
	 */
	public static final int NGIM_WAR_INVALID_VALUE                              = 7501;
	public static final int NGIM_ERR_DELETEPAGES 								= -7704;
	public static final int NGIM_ERR_IN_ADDMETADATA								= -7709;
	
	public static final int NGIM_ERR_ISIMAGEPDF 								= -7705;
	
	/**
	 * Resize failure in the image library, kept separate from the general library failure code
	 * -7673.
	 */
	public static final int NGIM_ERR_IMGAP32_NGIMAPRS_Resize_FAILURE 			    = -7706;


	
	/**
	 * -7707 and -7708 are declared after -7709 although they are lower in value.
	 */
	public static final int NGIM_ERR_CREATEFILE				    				   = -7707;
	public static final int NGIM_ERR_IMGFL32_WRITEDIBINTOJFIF				       = -7708;
	public static final int NGIM_ERR_IN_ADD_WATERMARK		                       = -7710;
	public static final int NGIM_ERR_EXTRACT_METADATA		                       = -7711;
	
	public static final int NGIM_ERR_IN_EXTRACT_PAGE_DIMENSIONS_MARGINS 			= -7712;
	/**
	 * An OCR engine that cannot be found is an error here, while 7502 below for a named engine is
	 * a positive warning.
	 */
	public static final int NGIM_ERR_OCR_ENGINE_NOT_FOUND 							= -7713;
	public static final int NGIM_ERR_INVALID_PAGERANGE 							= -7714;
	public static final int NGIM_WAR_KADMOS_NOT_FOUND 							= 7502;
	
	public static final int NGIM_ERR_DIGITAL_SIGNATURE_NOT_SUPPORTED            =-7714;
	/**
	 * -7715 to -7719 report PDF features named as not supported, each with its own code so a
	 * caller can say which feature blocked the request.
	 */
	public static final int NGIM_ERR_REFLOWABLE_NOT_SUPPORTED					=-7715;
	public static final int NGIM_ERR_SEARCHABLE_NOT_SUPPORTED					=-7716;
	public static final int NGIM_ERR_LINEARIZED_NOT_SUPPORTED					=-7717;
	public static final int NGIM_ERR_COMP_NOT_SUPPORTED							=-7718;
	public static final int NGIM_ERR_JPEG7_NOT_SUPPORTED 						=-7719;
	
	/**
	 * Single-page insert and delete (-7720, -7721) are distinct from the edit-mode codes -7703 and
	 * -7704; -7722 reports a file that has only one page.
	 */
	public static final int NGIM_ERR_INSERTPAGE 								=-7720;
	public static final int NGIM_ERR_DELETEPAGE 								=-7721;
	public static final int NGIM_ERR_SINGLE_PAGE_FILE							=-7722;
	
	
	/**
	 * Text extraction here is -7723, distinct from NGIM_ERR_TEXT_EXTRACTION_FAILED (-7676).
	 */
	public static final int NGIM_ERR_EXTRACTTEXT 								=-7723;
	public static final int NGIM_ERR_GENERATEPDF417								=-7724;
	
	/**
	 * -7725 to -7732 explain why an image could not be taken from a page: a missing object,
	 * several images on one page, a predictor, a size mismatch, a colour space, or the compression
	 * used.
	 */
	public static final int NGIM_ERR_PDF_OBJECT_NOT_FOUND						=-7725;
	public static final int NGIM_ERR_PDF_MULTIPLE_IMAGES_ON_SINGLE_PAGE			=-7726;
	public static final int NGIM_ERR_PDF_IMAGE_OBJECT_NOT_FOUND_ON_SINGLE_PAGE	=-7727;
	public static final int NGIM_ERR_PDF_PREDICTOR_FLATE_DECODE_PDF_NOT_SUPPORTED =-7728;
	public static final int NGIM_ERR_PDF_IMAGE_DIMENSION_LESS_THAN_PAGE_DIMENSION =-7729;
	public static final int NGIM_ERR_PDF_COLORSPACE_CMYK_NOT_SUPPORTED         =-7730;
	public static final int NGIM_ERR_PDF_COMPRESSION_UNSUPPORTED_OR_MULTIPLE_COMPRESSION =-7731;
	public static final int NGIM_ERR_PDF_NO_COMPRESSION_NOT_SUPPORTED			=-7732;
	
	/**
	 * A generic failure of -1, far outside the -7351 to -7761 span, so code that tests those bands
	 * does not recognise it.
	 */
	public static final int NGIM_FAILURE 										=-1;
	public static final int NGIM_ERR_PDF_BAD_USER_PASSWORD					    	=-7733;
	public static final int NGIM_ERR_JPXDECODE_NOT_SUPPORTED					=-7734;
	public static final int NGIM_ERR_PDF_CLOSED									=-7735;
	public static final int NGIM_ERR_PDF_API									=-7736;
	public static final int NGIM_ERR_TEXT_IN_PDF								=-7737;
	public static final int NGIM_ERR_PDF_COLORSPACE_SEPARATION_NOT_SUPPORTED	=-7738;
	
	
	/**
	 * -7739 is not assigned; numbering resumes at -7740.
	 */
	public static final int NGIM_ERR_ALREADY_ENCRYPTED_PDF						=-7740;
	public static final int NGIM_ERR_PDF_COLORSPACE_MULTILEVEL_INDEXED_NOT_SUPPORTED	=-7741;
	public static final int NGIM_ERR_PDF_INTERPOLATE_NOT_SUPPORTED			=-7742;
	public static final int NGIM_ERR_PDF_MASKED_IMAGE			        =-7743;

	/**
	 * -7744 and -7745 are not assigned; these codes reject colour maps, filters and small image
	 * objects.
	 */
	public static final int NGIM_ERR_COLORMAP_NOT_SUPPORTED					=-7746;
	public static final int NGIM_ERR_FILTER_NOT_SUPPORTED					=-7747;
	public static final int NGIM_ERR_SMALL_IMAGE_OBJECT_NOT_SUPPORTED		=-7748;
	
	/**
	 * NGIM_ERR_WRITE_TEXT (-7749) is a different value from NGIM_ERR_WRITETEXT (-7626).
	 */
	public static final int NGIM_ERR_WRITE_TEXT								=-7749;
	
	/**
	 * After a gap from -7750, annotation burning is refused separately for image PDFs (-7759) and
	 * password-protected PDFs (-7760).
	 */
	public static final int NGIM_ERR_ANNOTATION_BURNING_ON_IMAGE_PDF_NOT_SUPPORTED 		=-7759;
	public static final int NGIM_ERR_ANNOTATION_BURNING_ON_PASSWORD_PROTECTED_PDF_NOT_SUPPORTED 		=-7760;

	/**
	 * -7761 is the lowest value in the class.
	 */
	public static final int NGIM_ERR_VECTOR_PDF_NOT_SUPPORTED				=-7761;
	
	
}
