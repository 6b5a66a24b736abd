package com.garlevel.niplj;

import com.garlevel.logger.IpLogger;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.FileFormatDecoder;
import com.garlevel.niplj.codec.bmp.BmpDecodeParam;
import com.garlevel.niplj.codec.bmp.BmpDecoder;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncoder;
import com.garlevel.niplj.codec.dcx.Dcx;
import com.garlevel.niplj.codec.dcx.DcxDecodeParam;
import com.garlevel.niplj.codec.dcx.DcxDecoder;
import com.garlevel.niplj.codec.gif.GifEncodeParam;
import com.garlevel.niplj.codec.gif.GifEncoder;
import com.garlevel.niplj.codec.jbig2.Jbig2DecodeParam;
import com.garlevel.niplj.codec.jbig2.Jbig2Decoder;
import com.garlevel.niplj.codec.jbig2.jbig2_enc.Jbig2Encoder;
import com.garlevel.niplj.codec.jbig2.jbig2_enc.Jbig2EncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncoder;
import com.garlevel.niplj.codec.jpeg.YCCKJpegDecoder1_4;
import com.garlevel.niplj.codec.pcx.PcxDecodeParam;
import com.garlevel.niplj.codec.pcx.PcxDecoder;
import com.garlevel.niplj.codec.tif6.TableStore;
import com.garlevel.niplj.codec.tif6.Tif6DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6Decoder;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6Encoder;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.ImageProperties;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;
import com.garlevel.niplj.operations.MedianCut;
import com.garlevel.niplj.operations.NG_ImageProducer;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 *  Entry point of the image processing library. It provides functions for
 *  decoding, encoding and basic image processing (rotate, flip, negate, zoom,
 *  brightness, contrast and pixel depth reduction).
 *  <br>
 *  The library is divided into the following modules:<BR>
 *
 *	<li>com.garlevel.niplj		-> Contains this class, which decodes images from
 *	        					files (String), URLs, InputStreams and random access sources,
 *	        					encodes them to files, URLs and OutputStreams and performs
 *	        					the image processing operations.
 *
 *	<li>com.garlevel.niplj.codec	-> Contains the decoder base class and the parameters
 *	        					for encoding and decoding.
 *
 *	<li>com.garlevel.niplj.codec.tif6	-> contains modules dealing with the TIFF 6 file type,
 *	            					with its decoder/encoder and their parameters.
 *
 *	<li>com.garlevel.niplj.fileformat	-> Contains file format specific modules like the Tif6 class
 *	        					which reads information from a file or URL.
 *
 *	<li>com.garlevel.niplj.generic	-> Contains the buffered image classes and the library exception.
 *
 *	<li>com.garlevel.niplj.io	-> Contains random access I/O classes that
 *	        					wrap over File/URL/streams.
 *
 *	<li>com.garlevel.niplj.operations	-> Contains modules for image processing operations
 *	        					and image producers.
 */

public class NIPLJ
{
    public static final int UNKNOWN_FORMAT = 0;
    public static final int TIFF_FORMAT = 1;
    public static final int BMP_FORMAT = 2;
    public static final int JPEG_FORMAT = 3;
    public static final int PCX_FORMAT = 4;
    public static final int GIF_FORMAT = 5;
    public static final int DCX_FORMAT = 6;
    public static final int PNG_FORMAT = 7;
    public static final int JBIG2_FORMAT = 8;
    public static final int PDF_FORMAT = 9;
    public static final int FLV_FORMAT = 10;
    public static final int MP4_FORMAT = 11;
    public static final int GP3_FORMAT = 12;
    public static final int WMV_FORMAT = 13;
    public static final int WEBM_FORMAT = 14;
    public static final int VOB_FORMAT = 15;
    public static final int MOV_FORMAT = 16;
    public static final int RM_FORMAT = 17;
    public static final int M4V_FORMAT = 18;
    public static final int AVI_FORMAT = 19;
    public static final int MP3_FORMAT = 20;
    public static final int SWF_FORMAT = 21;
    public static final int OPUS_FORMAT = 22;

    public static IpLogger IPLog = IpLogger.getIpLogger();

    /** The iText licence text that NGIP_PDFImplementation loads: none is held. */
    public static String getITextDetails()
    {
        return "";
    }

    static final int DEFAULT_CHUNK_SIZE = 2500;
    
    //Following two val add purpose is to return the density values of Images (Horizontal & Vertical dpi) of jpeg images.
    public static int m_YDPI = 96;
    public static int m_XDPI = 96;

    public static final int FLIP_HORIZONTAL = 0x01;
    public static final int FLIP_VERTICAL = 0x02;
    public static final int FLIP_BOTH_AXIS = 0x03;

    private static FileFormatDecoder m_FileDecoder = null;

 public static final int ADOBECMYK=1,UNSUPPORTED_FORMAT=-1;
    
    private static NG_BufferedImageOperations   m_InputBufferedImage = null;
    private static NG_BufferedImageOperations   m_OutputBufferedImage = null;
    private static NG_SimpleImageProducer       m_SimpleImageProducer = null;
    private static NG_ImageProducer             m_NGImageProducer = null;
    private static NG_BufferedImage             m_InBufferedImage = null;
    private static NG_BufferedImage             m_OutBufferedImage = null;
    private static MedianCut                    m_MedianCut = null;

    /**
     *Returns the number of page of file whose absolute source is sourceFile(passed thru calling method).
     *Throws a NGIMException.
     *
     *@param	sourceFile 		source file from where number of page
     *							is going to be read.
     *@return					Number of Pages in TIFF or DCX Files. In case
     *							File Format is BMP, JPEG etc. return value
     *							is set to 0.
     */

    public static int getPageCount(String sourceFile) throws FileNotFoundException, IOException, NGIMException
    {
        RandomInputStream m_RIS = (new RandomInputStreamSource(sourceFile)).getStream();
        return getPageCount(m_RIS);
    }


    /**
     *Returns the page count value of the image whose absolute source is sourceStream(passed thru calling method).
     *Throws a NGIMException.
     *
     *@param	sourceStream	source stream from which number of page is going to be read.
     *@return				Number of Pages in TIFF or DCX Files. In case Format is BMP, JPEG etc. return is set to 0.
     */

    public static int getPageCount(RandomInputStreamSource sourceStream) throws IOException, NGIMException
    {
        RandomInputStream m_RIS = sourceStream.getStream();
        return getPageCount(m_RIS);
    }

    /**
     * Returns the page count of the image read from the given RandomInputStream.
     * Throws a NGIMException when
     * There is an error related with TIFF File.
     *
     * @param     m_RIS	Source from which number of page is going to be read.
     * @return	The	Page Count.
     */

    static int getPageCount(RandomInputStream m_RIS) throws IOException, NGIMException
    {
        // Formats other than TIFF and DCX report 0 pages.
        int nPage = 0;
        int nFileFormat = NIPLJ.getFileFormat(m_RIS);
        if(nFileFormat == TIFF_FORMAT)
            nPage = Tif6.getPageCount(m_RIS);
        if(nFileFormat == DCX_FORMAT){
            Dcx obj = new Dcx();
            nPage = obj.getPageCount(m_RIS);
            obj = null;
        }

        return nPage;
    }


    public static int getFileFormat (URL url) throws IOException
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(url, DEFAULT_CHUNK_SIZE);
        new Thread (RISS,"Read Thread").start();
        RandomInputStream m_RIS = RISS.getStream();
        return getFileFormat(m_RIS);
    }


    public static int getFileFormat (InputStream inputStream) throws IOException
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(inputStream, DEFAULT_CHUNK_SIZE);
        RandomInputStream m_RIS = RISS.getStream();
        return getFileFormat(m_RIS);
    }

    public static int getFileFormat (RandomInputStreamSource RISS) throws IOException
    {
        RandomInputStream m_RIS = RISS.getStream();
        return getFileFormat(m_RIS);
    }

    public static int getCompressionType(String sourceFileName, int nPage) throws FileNotFoundException, IOException, NGIMException
    {
        RandomInputStream m_RIS;
        m_RIS = (new RandomInputStreamSource(sourceFileName)).getStream();
        return getCompressionType(m_RIS, nPage);
    }

    public static int getCompressionType(RandomInputStreamSource RISS, int nPage) throws IOException, NGIMException
    {
        RandomInputStream m_RIS;
        m_RIS = RISS.getStream();
        return getCompressionType(m_RIS, nPage);
    }

    public static int getCompressionType(RandomInputStream m_RIS, int nPage) throws IOException, NGIMException
    {
        int out_Format = 0;

        // Negative page numbers are rejected before any reading. Non-TIFF sources report
        // compression 0.
        if(nPage < 0)
            throw new NGIMException(-7081);

        int nFileFormat = NIPLJ.getFileFormat(m_RIS);
        if(nFileFormat == TIFF_FORMAT)
            out_Format = Tif6.getCompressionType(m_RIS, nPage);

        return out_Format;
    }


    public static Image decodeToImage(URL url, DecodeParam decodeParam) throws IOException, NGIMException, Exception
    {
        Image result;
        RandomInputStreamSource RISS = new RandomInputStreamSource(url, DEFAULT_CHUNK_SIZE);
        // Fills RISS on a separate thread so decoding can start before the whole URL has been
        // downloaded.
        new Thread (RISS,"Read Thread").start();
        result =  decodeToImage(RISS, decodeParam);
        return result;
    }

    public static Image decodeToImage(InputStream inputStream, DecodeParam decodeParam) throws IOException, NGIMException
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(inputStream, DEFAULT_CHUNK_SIZE);
        return decodeToImage(RISS, decodeParam);
    }

    public static Image decodeToImage(String sourceFileName, DecodeParam decodeParam) throws NGIMException, FileNotFoundException, IOException, Exception
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(sourceFileName);
        return decodeToImage(RISS, decodeParam);
    }

    public static Image decodeToImage(RandomInputStreamSource RISS, DecodeParam decodeParam) throws FileNotFoundException, IOException, NGIMException
    {
        RandomInputStream m_RIS = RISS.getStream();
        ImageProducer producer = null;
        // Rewinds so the format sniffing below always reads the first 8 bytes of the source,
        // whatever an earlier caller consumed.
        m_RIS.setCurrentPosition(0);

        int nFileFormat = NIPLJ.getFileFormat(m_RIS);
        // getFileFormat advances the stream by 8 bytes. The decoders constructed below expect to
        // start at offset 0.
        m_RIS.setCurrentPosition(0);

        switch (nFileFormat)
        {
        case UNKNOWN_FORMAT:
            throw new NGIMException("Invalid File Format");

        case 	TIFF_FORMAT:
            Tif6.checkTiffHeader (m_RIS);
            Tif6DecodeParam decodeParamTIFF = new Tif6DecodeParam (decodeParam.getPageNoToDecode(), decodeParam.getReturnType(), decodeParam.getUpdateAfterRows());
            m_FileDecoder = null;
            m_FileDecoder = new Tif6Decoder (decodeParamTIFF, m_RIS);
            producer = (Tif6Decoder) m_FileDecoder;
            break;

        case BMP_FORMAT:
            BmpDecodeParam DecodeProfile = new BmpDecodeParam(decodeParam.getReturnType());
            m_FileDecoder = null;
            m_FileDecoder = new BmpDecoder (DecodeProfile,m_RIS);
            producer = (BmpDecoder) m_FileDecoder;
            break;

        case JPEG_FORMAT:
            // Read the density from the JFIF APP0 segment
            int temp, unit;
            short XDens = 0;
            short YDens = 0;
            int flag = 0;
            // These two reads leave the stream past the SOI marker. The JPEG branch returns a
            // Toolkit image built from the source itself, so this stream position is never reused.
            int first = m_RIS.read();
            int second = m_RIS.read();
            if (first == 255 && second == 216)
            {
                temp = 0;
                while (flag == 0)
                {
                    // Scans forward to the next 0xFF marker prefix. It stops early on 0xD9 (217,
                    // end of image) or end of stream, and sets flag so the outer loop ends as
                    // well.
                    while ((temp != 255) && (temp != 217) )
                    {
                        temp = m_RIS.read();
                        if (temp == -1 || temp == 217)
                        {
                            flag=1;
                            break;
                        }
                    }
                    temp = m_RIS.read();
                    if (temp == -1 || temp == 217)
                    {
                        break;
                    }
                    // 0xE0 (224) is the APP0 marker. Per JFIF, it is followed by a 2-byte length,
                    // the 5-byte "JFIF\0" identifier and a 2-byte version. The two reads plus the
                    // 7-byte skip step over these to reach the units byte.
                    if (temp == 224)
                    {
                        m_RIS.read();
                        m_RIS.read();
                        m_RIS.skip((long)7);
                        unit = m_RIS.read();
                        // Densities are stored big-endian, so the bytes 0x00 0x48 give 72. The
                        // short cast makes any value above 32767 negative.
                        XDens = (short)(((m_RIS.read()) << 8) | (m_RIS.read()));
                        YDens = (short)(((m_RIS.read()) << 8) | (m_RIS.read()));
                        // Every branch sets flag, so only the first APP0 segment is examined. When
                        // units is 0 or unknown, m_XDPI and m_YDPI keep whatever value an earlier
                        // call left in them.
                        switch(unit)
                        {
                        case 0:
                            flag = 1;
                            break;

                        case 1://dots per inch
                            m_XDPI = XDens;
                            m_YDPI = YDens;
                            flag = 1;
                            break;

                        case 2://dots per centimetre
                            m_XDPI = (int)Math.round(XDens * 2.54);
                            m_YDPI = (int)Math.round(YDens * 2.54);
                            flag = 1;
                            break;

                        default:
                            flag = 1;
                            break;
                        }
                    }
                } //End of While
            }
            // The toolkit does not read Adobe CMYK (YCCK) JPEGs: they are converted to RGB here.
            m_RIS.setCurrentPosition(0);
            try
            {
                if (isAdobeCMYKJpeg(RISS) == ADOBECMYK)
                    return new YCCKJpegDecoder1_4().decodeAdobeCMYKJPEGToImage(RISS);
            }
            catch (IOException | NGIMException e) { throw e; }
            catch (Exception e) { throw new NGIMException(e.getMessage()); }
            // For URL sources, the background read into RISS is stopped and the AWT toolkit
            // fetches the URL itself. The returned Image loads asynchronously, and the JPEG
            // density above has already been captured.
            if(RISS.getSourceURL()!= null)
            {
                ((RandomInputStreamSource)RISS).abortReading();
                return Toolkit.getDefaultToolkit().getImage(RISS.getSourceURL());
            }
            else if(RISS.getSourceFileName()!= null)
            {
                // The whole file is read into memory in one array sized from File.length(). A
                // single read call fills it, so the buffer is only complete when that read returns
                // every byte.
                byte[] bImgBuffer = new byte[(int)(new File(RISS.getSourceFileName()) ).length()];
                FileInputStream fis = null;
                fis = new FileInputStream(RISS.getSourceFileName());
                fis.read(bImgBuffer);
                fis.close();
                fis =null;
                Image m_ImgTmp = Toolkit.getDefaultToolkit().createImage(bImgBuffer);
                bImgBuffer =null;
                return  m_ImgTmp;
            }
            else
                return  Toolkit.getDefaultToolkit().createImage(m_RIS.getByteSource());

        case PCX_FORMAT:
            PcxDecodeParam pcxDecodeParam = new PcxDecodeParam(decodeParam.getReturnType());
            m_FileDecoder = null;
            m_FileDecoder = new PcxDecoder(pcxDecodeParam, m_RIS);
            producer = (PcxDecoder) m_FileDecoder;
            break;

        case GIF_FORMAT:
            if (RISS.getSourceURL() != null)
            {
                RISS.abortReading();
                return Toolkit.getDefaultToolkit().getImage(RISS.getSourceURL());
            }
            else if (RISS.getSourceFileName() != null)
            {
                byte[] bImgBuffer = new byte[(int) (new File(RISS.getSourceFileName())).length()];
                FileInputStream fis = null;
                fis = new FileInputStream(RISS.getSourceFileName());
                fis.read(bImgBuffer);
                fis.close();
                fis = null;
                Image m_ImgTmp = Toolkit.getDefaultToolkit().createImage(bImgBuffer);
                bImgBuffer = null;
                return m_ImgTmp;
            }
            else
                return Toolkit.getDefaultToolkit().createImage(m_RIS.getByteSource());

        case DCX_FORMAT:
            DcxDecodeParam dcxParam = new DcxDecodeParam (decodeParam.getPageNoToDecode(), decodeParam.getReturnType());
            DcxDecoder dcxDecoder = new DcxDecoder (m_RIS, dcxParam);
            producer = dcxDecoder.getImageProducer();
            break;

        case JBIG2_FORMAT:
            m_FileDecoder = new Jbig2Decoder(new Jbig2DecodeParam(decodeParam.getReturnType()), m_RIS);
            producer = (Jbig2Decoder) m_FileDecoder;
            break;

        // PNG decoding is not supported
        case PNG_FORMAT :
		     	throw new NGIMException(-7014);

        default : 
                break;
        }
        return Toolkit.getDefaultToolkit().createImage(producer);
    }

    //Loads the image from the given URL when the flag is set; otherwise returns null.
    public static Image decodeToImage(String url, boolean RISS) throws NGIMException, FileNotFoundException, IOException
    {
        if (!RISS)
            return null;

        Image m_ImgTmp = Toolkit.getDefaultToolkit().getImage(new URL(url));
        return m_ImgTmp;
    }

    /**
     * Reads 8 bytes from the current position and leaves the stream advanced by that amount.
     * Callers that decode afterwards must rewind. If fewer than 8 bytes are available, the unread
     * slots stay 0, so short input usually falls through to UNKNOWN_FORMAT.
     */
    public static int getFileFormat(RandomInputStream sourceStream) throws IOException
    {
        byte[] temp = new byte[8];
        // Checks run in order and the first match wins. TIFF ("II"/"MM" byte order marks) and BMP
        // ("BM") are tested before the single-byte PCX test on 0x0A.
        sourceStream.read(temp, 0, 8);
        //TIFF Check
        if (((temp[0] == 0x49) && (temp[1] == 0x49)) || ((temp[0] == 0x4D) && (temp[1] == 0x4D)))
            return TIFF_FORMAT;
        //BMP Check
        else if ((temp[0] == 0x42) && (temp[1] == 0x4D))
            return BMP_FORMAT;
        //JPEG Check
        else if ((temp[0] == (byte)0xFF) && (temp[1] == (byte)0xD8))
            return JPEG_FORMAT;
        //PCX Check
        else if (temp[0] == (byte)0x0A)
            return PCX_FORMAT;
        //GIF Check
        else if (((new String(temp, 0, 6)).toUpperCase()).compareTo("GIF89A") == 0 || (((new String(temp, 0, 6)).toUpperCase()).compareTo("GIF87A") == 0))
            return GIF_FORMAT;
        //DCX Check
        else if (temp[0] == (byte)0xB1 && temp[1] == (byte)0x68 &&
                 temp[2] == (byte)0xDE && temp[3] == (byte)0x3A &&
                 temp[4] == (byte)0x04 && temp[5] == (byte)0x10 &&
                 temp[6] == (byte)0x00 && temp[7] == (byte)0x00)
            return DCX_FORMAT;
        //PNG Check
        else if (temp[0] == (byte)0x89 && temp[1] == (byte)0x50 && temp[2] == (byte)0x4E && temp[3] == (byte)0x47 && temp[4] == (byte)0x0D && temp[5] == (byte)0x0A && temp[6] == (byte)0x1A && temp[7] == (byte)0x0A)
            return PNG_FORMAT;
        String sig = new String(temp, 0, 8, "ISO-8859-1");
        //JBIG2 Check
        if (sig.equals("\u0097JB2\r\n\u001a\n"))
            return JBIG2_FORMAT;
        //PDF Check
        if (sig.startsWith("%PDF"))
            return PDF_FORMAT;
        //Video and audio Checks
        if (sig.startsWith("FLV"))
            return FLV_FORMAT;
        if (sig.substring(4).equals("ftyp")) {
            String brand = readSignature(sourceStream, 4);
            if (brand.startsWith("3g"))
                return GP3_FORMAT;
            if (brand.equals("qt  "))
                return MOV_FORMAT;
            if (brand.startsWith("M4V"))
                return M4V_FORMAT;
            return MP4_FORMAT;
        }
        if (sig.equals("\u0030\u0026\u00b2\u0075\u008e\u0066\u00cf\u0011"))
            return WMV_FORMAT;
        if (sig.startsWith("\u001a\u0045\u00df\u00a3"))
            return WEBM_FORMAT;
        if (sig.startsWith("\u0000\u0000\u0001\u00ba"))
            return VOB_FORMAT;
        if (sig.startsWith(".RMF"))
            return RM_FORMAT;
        if (sig.startsWith("RIFF") && readSignature(sourceStream, 4).equals("AVI "))
            return AVI_FORMAT;
        if (sig.startsWith("ID3") || (temp[0] == (byte)0xFF && (temp[1] & 0xE0) == 0xE0))
            return MP3_FORMAT;
        if (sig.startsWith("FWS") || sig.startsWith("CWS") || sig.startsWith("ZWS"))
            return SWF_FORMAT;
        if (sig.startsWith("OggS") && readSignature(sourceStream, 28).endsWith("OpusHead"))
            return OPUS_FORMAT;
        return UNKNOWN_FORMAT;
    }

    // Reads the next len signature bytes that follow the first eight.
    private static String readSignature(RandomInputStream sourceStream, int len) throws IOException
    {
        byte[] temp = new byte[len];
        sourceStream.read(temp, 0, len);
        return new String(temp, 0, len, "ISO-8859-1");
    }

    public static void encodeFromImage(Image srcImage, String destFileName, EncodeParam encodeParam) throws IOException, NGIMException, Exception
    {
        ImageProducer producer = srcImage.getSource();
        
        // Each format block is a separate if, so formats not listed produce no output and raise no
        // error.
        if (encodeParam.m_iFileFomat == TIFF_FORMAT)
        {
            RandomOutputStream RIOS;
            Tif6Encoder tif6Encoder;
            RIOS = (new RandomOutputStreamSource(destFileName)).getStream();
            tif6Encoder = new Tif6Encoder (encodeParam, RIOS);
            // Producers from this library get packed pixel data; any other ImageProducer gets
            // unpacked data.
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                tif6Encoder.setDataPackingType(true);
            else
                tif6Encoder.setDataPackingType(false);

            producer.startProduction(tif6Encoder);
        }
        if (encodeParam.m_iFileFomat == BMP_FORMAT)
        {
            // An existing BMP file is deleted first so the random-access writer starts from an
            // empty file. TIFF output written by this overload does not delete an existing file
            // first.
            File fob = new File(destFileName);
            if(fob.exists())
                fob.delete();
            fob = null;

            RandomOutputStream RIOS;
            BmpEncoder bmpEncoder;
            RIOS = (new RandomOutputStreamSource(destFileName)).getStream();

            bmpEncoder = new BmpEncoder(encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                bmpEncoder.setDataPackingType(true);
            else
                bmpEncoder.setDataPackingType(false);

            producer.startProduction(bmpEncoder);
        }
        if (encodeParam.m_iFileFomat == JPEG_FORMAT)
        {
            RandomOutputStream RIS = (new RandomOutputStreamSource(destFileName)).getStream();
            new JpegEncoder(srcImage, encodeParam, RIS).startProduction();
        }
        if (encodeParam.m_iFileFomat == GIF_FORMAT)
        {
            RandomOutputStream RIS = (new RandomOutputStreamSource(destFileName)).getStream();
            new GifEncoder(srcImage, RIS).startProduction();
        }
        if (encodeParam.m_iFileFomat == JBIG2_FORMAT)
        {
            new File(destFileName).delete();
            Jbig2Encoder jbig2Encoder = new Jbig2Encoder(encodeParam, (new RandomOutputStreamSource(destFileName)).getStream());
            jbig2Encoder.setDataPackingType(producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder);
            producer.startProduction(jbig2Encoder);
        }
    }

    public static void encodeFromImage(Image srcImage, URL destURL, EncodeParam encodeParam) throws IOException, NGIMException, Exception
    {
        ImageProducer producer = srcImage.getSource();
        RandomOutputStream RIOS;
        RIOS = (new RandomOutputStreamSource(destURL)).getStream();

        if (encodeParam.m_iFileFomat == TIFF_FORMAT)
        {
            Tif6Encoder tif6Encoder;
            tif6Encoder = new Tif6Encoder (encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                tif6Encoder.setDataPackingType(true);
            else
                tif6Encoder.setDataPackingType(false);

            producer.startProduction(tif6Encoder);
        }
        if (encodeParam.m_iFileFomat == BMP_FORMAT)
        {
            BmpEncoder bmpEncoder;
            bmpEncoder = new BmpEncoder(encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                bmpEncoder.setDataPackingType(true);
            else
                bmpEncoder.setDataPackingType(false);

            producer.startProduction(bmpEncoder);
        }
        if (encodeParam.m_iFileFomat == JPEG_FORMAT)
        {
            new JpegEncoder(srcImage, encodeParam, RIOS).startProduction();
            // JpegEncoder only flushes (callers read its buffer afterwards); the URL gets the bytes on close
            RIOS.close();
        }
        if (encodeParam.m_iFileFomat == GIF_FORMAT)
            new GifEncoder(srcImage, RIOS).startProduction();
        if (encodeParam.m_iFileFomat == JBIG2_FORMAT)
        {
            Jbig2Encoder jbig2Encoder = new Jbig2Encoder(encodeParam, RIOS);
            jbig2Encoder.setDataPackingType(producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder);
            producer.startProduction(jbig2Encoder);
        }
    }

    public static void encodeFromImage(Image srcImage, OutputStream outputStream, EncodeParam encodeParam) throws IOException, NGIMException, Exception
    {
        ImageProducer producer = srcImage.getSource();
        RandomOutputStream RIOS;
        RIOS = (new RandomOutputStreamSource(outputStream)).getStream();

        if (encodeParam.m_iFileFomat == TIFF_FORMAT)
        {
            Tif6Encoder tif6Encoder;
            tif6Encoder = new Tif6Encoder (encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                tif6Encoder.setDataPackingType(true);
            else
                tif6Encoder.setDataPackingType(false);

            producer.startProduction(tif6Encoder);
        }
        if (encodeParam.m_iFileFomat == BMP_FORMAT)
        {
            BmpEncoder bmpEncoder;
            bmpEncoder = new BmpEncoder(encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                bmpEncoder.setDataPackingType(true);
            else
                bmpEncoder.setDataPackingType(false);

            producer.startProduction(bmpEncoder);
        }
        if (encodeParam.m_iFileFomat == JPEG_FORMAT)
        {
            new JpegEncoder(srcImage, encodeParam, RIOS).startProduction();
            // JpegEncoder only flushes (callers read its buffer afterwards); outputStream gets the bytes on close
            RIOS.close();
        }
        if (encodeParam.m_iFileFomat == GIF_FORMAT)
            new GifEncoder(srcImage, RIOS).startProduction();
        if (encodeParam.m_iFileFomat == JBIG2_FORMAT)
        {
            Jbig2Encoder jbig2Encoder = new Jbig2Encoder(encodeParam, RIOS);
            jbig2Encoder.setDataPackingType(producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder);
            producer.startProduction(jbig2Encoder);
        }
    }

    public static void encodeFromImage(Image srcImage, RandomOutputStreamSource RISS, EncodeParam encodeParam) throws IOException, NGIMException, Exception
    {
        ImageProducer producer = srcImage.getSource();
        RandomOutputStream RIOS;
        RIOS = RISS.getStream();

        if (encodeParam.m_iFileFomat == TIFF_FORMAT)
        {
            Tif6Encoder tif6Encoder;
            tif6Encoder = new Tif6Encoder (encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                tif6Encoder.setDataPackingType(true);
            else
                tif6Encoder.setDataPackingType(false);
            producer.startProduction(tif6Encoder);
        }

        if (encodeParam.m_iFileFomat == BMP_FORMAT)
        {
            BmpEncoder bmpEncoder;
            bmpEncoder = new BmpEncoder(encodeParam, RIOS);
            if (producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder)
                bmpEncoder.setDataPackingType(true);
            else
                bmpEncoder.setDataPackingType(false);

            producer.startProduction(bmpEncoder);
        }
        if (encodeParam.m_iFileFomat == JPEG_FORMAT)
            new JpegEncoder(srcImage, encodeParam, RIOS).startProduction();

        if (encodeParam.m_iFileFomat == GIF_FORMAT)
            new GifEncoder(srcImage, RIOS).startProduction();
        if (encodeParam.m_iFileFomat == JBIG2_FORMAT)
        {
            Jbig2Encoder jbig2Encoder = new Jbig2Encoder(encodeParam, RIOS);
            jbig2Encoder.setDataPackingType(producer instanceof NG_SimpleImageProducer || producer instanceof FileFormatDecoder);
            producer.startProduction(jbig2Encoder);
        }
    }


    public static void convert (String sourceFileName, String destinationFileName, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException,SecurityException
    {
        // The destination is deleted first so the random-access writer does not leave stale
        // trailing bytes from a longer old file.
        File fob = new File(destinationFileName);
        if(fob.exists())
            fob.delete();
        fob=null;
        convert (new RandomInputStreamSource(sourceFileName), new RandomOutputStreamSource(destinationFileName), decodeParam, encodeParam);
    }

    public static void convert (String sourceFileName, URL destURL, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException,SecurityException
    {
        convert (new RandomInputStreamSource(sourceFileName), new RandomOutputStreamSource(destURL), decodeParam, encodeParam);
    }

    public static void convert (String sourceFileName, OutputStream destStream, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException,SecurityException
    {
        convert (new RandomInputStreamSource(sourceFileName), new RandomOutputStreamSource(destStream), decodeParam, encodeParam);
    }

    public static void convert (URL sourceURL, String destinationFile, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException,SecurityException
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(sourceURL, DEFAULT_CHUNK_SIZE);
        new Thread (RISS,"Read Thread").start();
        convert (RISS, new RandomOutputStreamSource(destinationFile), decodeParam, encodeParam);
    }

    public static void convert (URL sourceURL, URL destURL, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException,SecurityException
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(sourceURL, DEFAULT_CHUNK_SIZE);
        new Thread (RISS,"Read Thread").start();
        convert (RISS, new RandomOutputStreamSource(destURL), decodeParam, encodeParam);
    }

    public static void convert (URL sourceURL, OutputStream destStream, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException ,SecurityException
    {
        RandomInputStreamSource RISS = new RandomInputStreamSource(sourceURL, DEFAULT_CHUNK_SIZE);
        new Thread (RISS,"Read Thread").start();
        convert (RISS, new RandomOutputStreamSource(destStream), decodeParam, encodeParam);
    }

    public static void convert (InputStream sourceStream, String destinationFile, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException ,SecurityException
    {
        File fob = new File(destinationFile);
        if(fob.exists())
            fob.delete();
        fob=null;
        convert (new RandomInputStreamSource(sourceStream, DEFAULT_CHUNK_SIZE), new RandomOutputStreamSource(destinationFile), decodeParam, encodeParam);
    }

    public static void convert (InputStream sourceStream, URL destURL, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException ,SecurityException
    {
        convert (new RandomInputStreamSource(sourceStream, DEFAULT_CHUNK_SIZE), new RandomOutputStreamSource(destURL), decodeParam, encodeParam);
    }

    public static void convert (InputStream sourceStream, OutputStream destStream, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException ,SecurityException
    {
        convert (new RandomInputStreamSource(sourceStream, DEFAULT_CHUNK_SIZE), new RandomOutputStreamSource(destStream), decodeParam, encodeParam);
    }

    public static void convert (RandomInputStreamSource inputRISS, RandomOutputStreamSource outputRIOS, DecodeParam decodeParam, EncodeParam encodeParam) throws NGIMException, IOException,SecurityException
    {
        if (inputRISS == null)
            throw new NGIMException(-7055);
        if (outputRIOS == null)
            throw new NGIMException(-7056);
        if (decodeParam == null)
            throw new NGIMException(-7057);
        if (encodeParam == null)
            throw new NGIMException(-7058);

        RandomInputStream inputRIS = inputRISS.getStream();
        int nInputFormat = getFileFormat(inputRIS);
        inputRIS.setCurrentPosition(0);

        Image TempImage = null;
        ImageProducer producer = null;
        RandomOutputStream outputRIS = null;

        // -2 is a placeholder that never survives: every path below either assigns a real format
        // or throws. The output format is chosen from the concrete class of encodeParam, not from
        // its m_iFileFomat field.
        int nOutputFormat = -2;
        if (encodeParam instanceof Tif6EncodeParam)
            nOutputFormat = TIFF_FORMAT;
        else if (encodeParam instanceof BmpEncodeParam)
            nOutputFormat = BMP_FORMAT;
        else if (encodeParam instanceof JpegEncodeParam)
            nOutputFormat = JPEG_FORMAT;
        else if (encodeParam instanceof GifEncodeParam)
            nOutputFormat = GIF_FORMAT;
        else if (encodeParam instanceof Jbig2EncodeParam)
            nOutputFormat = JBIG2_FORMAT;
        else
            throw new NGIMException(-7083);
        // The TIFF and BMP encoders below take packed rows (DECODEAS_DEFAULT); the JPEG and GIF encoders read a
        // toolkit image, which takes one byte per pixel (DECODEAS_IMAGE). The decoders are made to send that.
        decodeParam = new DecodeParam(decodeParam.getPageNoToDecode(), nOutputFormat == JPEG_FORMAT || nOutputFormat == GIF_FORMAT ? DecodeParam.DECODEAS_IMAGE : DecodeParam.DECODEAS_DEFAULT, decodeParam.getUpdateAfterRows());


        // Any exception raised while decoding or encoding is caught below. The streams are closed
        // and the exception is passed on to the caller.
        try
        {

            switch (nInputFormat)
            {

            // An unrecognised input leaves producer null. The TIFF and BMP output cases then
            // dereference it inside the try, and that exception reaches the caller through the catch below.
            case UNKNOWN_FORMAT:
                break;

            case TIFF_FORMAT :
                Tif6DecodeParam tif6Param = new Tif6DecodeParam (decodeParam.getPageNoToDecode(), decodeParam.getReturnType(), decodeParam.getUpdateAfterRows());
                producer = new Tif6Decoder(tif6Param, inputRIS);
                break;

            case BMP_FORMAT  :
                BmpDecodeParam DecodeProfile = new BmpDecodeParam(decodeParam.getReturnType());
                producer = new BmpDecoder(DecodeProfile,inputRIS);
                break;

            case JPEG_FORMAT  :
                // JPEG and GIF input is decoded through the AWT toolkit. The image must be fully
                // loaded before its producer can be fed to an encoder.
                TempImage = decodeToImage(inputRISS, decodeParam);
                waitForImage (TempImage);
                producer = TempImage.getSource();
                break;

            case PCX_FORMAT :
                PcxDecodeParam pcxParam = new PcxDecodeParam(decodeParam.getReturnType());
                producer = new PcxDecoder(pcxParam, inputRIS);
                break;

            case GIF_FORMAT :
                TempImage = decodeToImage(inputRISS, decodeParam);
                waitForImage (TempImage);
                producer = TempImage.getSource();
                break;

            case DCX_FORMAT :
                DcxDecodeParam dcxParam = new DcxDecodeParam (decodeParam.getPageNoToDecode(), decodeParam.getReturnType());
                producer = new DcxDecoder(inputRIS, dcxParam).getImageProducer();
                break;

            case JBIG2_FORMAT :
                producer = new Jbig2Decoder(new Jbig2DecodeParam(decodeParam.getReturnType()), inputRIS);
                break;
            }

            outputRIS = outputRIOS.getStream();
            switch (nOutputFormat)
            {
            case TIFF_FORMAT :
                Tif6Encoder t6e;
                t6e = new Tif6Encoder (encodeParam, outputRIS);
                // Decoders of this library send packed rows, toolkit images one byte per pixel.
                t6e.setDataPackingType(TempImage == null);
                // The encoder is registered as a consumer before production starts, so it receives
                // every pixel callback.
                producer.addConsumer (t6e);
                producer.startProduction (t6e);
                // Toolkit images are produced on another thread; wait until the file is written.
                while (!Tif6Encoder.m_isCompleteImageDataEncoded)
                    Thread.sleep(100L);
                break;

            case BMP_FORMAT :
                BmpEncoder bmpe;
                bmpe = new BmpEncoder(encodeParam, outputRIS);
                producer.addConsumer (bmpe);
                producer.startProduction (bmpe);
                // Toolkit producers (JPEG, GIF input) deliver on another thread.
                while (!BmpEncoder.m_isCompleteImageDataEncoded)
                    Thread.sleep(100L);
                break;

            case JPEG_FORMAT :
                // The JPEG and GIF encoders take an Image rather than acting as an ImageConsumer.
                // Output from the other decoders is therefore wrapped in an Image and loaded
                // completely first.
                if (TempImage == null && producer != null)
                {
                    TempImage = Toolkit.getDefaultToolkit().createImage(producer);
                    waitForImage (TempImage);
                }
                new JpegEncoder(TempImage, encodeParam , outputRIS).startProduction();
                break;

            case GIF_FORMAT :
                if (TempImage == null && producer != null)
                {
                    TempImage = Toolkit.getDefaultToolkit().createImage(producer);
                    waitForImage (TempImage);
                }
                new GifEncoder(TempImage, outputRIS).startProduction();
                break;

            case JBIG2_FORMAT :
                // Toolkit images are produced on another thread: their pixels are grabbed first.
                if (TempImage != null)
                {
                    PixelGrabber grabber = new PixelGrabber(TempImage, 0, 0, -1, -1, true);
                    grabber.grabPixels();
                    producer = new MemoryImageSource(grabber.getWidth(), grabber.getHeight(), (int[]) grabber.getPixels(), 0, grabber.getWidth());
                }
                Jbig2Encoder jbig2e = new Jbig2Encoder(encodeParam, outputRIS);
                jbig2e.setDataPackingType(TempImage == null);
                producer.startProduction (jbig2e);
                break;
            }
            inputRIS.close();
            outputRIS.close();
            inputRIS = null;
            outputRIS = null;
        }
        catch(Exception e)
        {
            // inputRIS was obtained before the try, so it is always non-null here. outputRIS may
            // still be null if the failure came before line 715.
            inputRIS.close();
            if (outputRIS != null)
                outputRIS.close();
            inputRIS = null;
            outputRIS = null;
            if (e instanceof NGIMException)
                throw (NGIMException) e;
            if (e instanceof IOException)
                throw (IOException) e;
            throw new NGIMException(e.getMessage());
        }

    }

    private static boolean isHTML(String _url)
    {
        if(_url.toLowerCase().endsWith("htm") || _url.toLowerCase().endsWith("html"))
            return true;
        else
            return false;
    }


    public static synchronized Image flip(Image srcImage , int flipType)throws NGIMException,Exception
    {
        if (srcImage ==null)
            throw new NGIMException(-7055);

        // Every image operation renames the calling thread to "Main".
        Thread.currentThread().setName("Main");
        // The operation works on the static m_InputBufferedImage, replacing whatever a previous
        // call left there. Calls are serialised on the class, so concurrent calls wait their turn.
        m_InputBufferedImage = new NG_BufferedImageOperations();
        m_InputBufferedImage.FillInImage(srcImage, true);

        // FillInImage fills the buffer asynchronously. The loop polls every 100 ms until all rows
        // have arrived, with no timeout, so an image that never finishes loading blocks here
        // indefinitely.
        while (true)
        {
            if (m_InputBufferedImage.NoOfRowsSet == m_InputBufferedImage.ImageDimension.height)
                break;
            else
            {
                try{Thread.sleep(100L);}
                catch(Exception e){}
            }
        }

        switch(flipType)
        {
        case FLIP_HORIZONTAL :
            m_InputBufferedImage.flipBufferHorizontal();
            break;

        case FLIP_VERTICAL :
            m_InputBufferedImage.flipBufferVertical();
            break;

        case FLIP_BOTH_AXIS :
            m_InputBufferedImage.flipBufferHorizontal();
            m_InputBufferedImage.flipBufferVertical();
            break;

        default:
            throw new NGIMException(-7081);
        }

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);

        return m_ImgProcessed;
    }

    public static synchronized NG_BufferedImageOperations flip(NG_BufferedImageOperations srcNGBImg , int flipType)throws NGIMException,Exception
    {
        if (srcNGBImg ==null)
            throw new NGIMException(-7055);

        // The caller's buffer is modified in place and returned. No copy is made.
        m_InputBufferedImage = srcNGBImg;
        switch(flipType)
        {
        case FLIP_HORIZONTAL :
            m_InputBufferedImage.flipBufferHorizontal();
            break;
        case FLIP_VERTICAL :
            m_InputBufferedImage.flipBufferVertical();
            break;
        case FLIP_BOTH_AXIS :
            m_InputBufferedImage.flipBufferHorizontal();
            m_InputBufferedImage.flipBufferVertical();
            break;
        default:
            throw new NGIMException(-7081);
        }
        return m_InputBufferedImage;
    }

    //Overload of flip(Image srcImage, int flipType) taking a buffered image.
    public static synchronized Image flip(int flipType , NG_BufferedImageOperations srcNGBImg)throws NGIMException,Exception
    {
        if (srcNGBImg ==null)
            throw new NGIMException(-7056);
        // The caller's buffer is flipped in place; only the returned Image is new.
        m_InputBufferedImage = srcNGBImg;
        switch(flipType)
        {
        case FLIP_HORIZONTAL :
            m_InputBufferedImage.flipBufferHorizontal();
            break;

        case FLIP_VERTICAL :
            m_InputBufferedImage.flipBufferVertical();
            break;

        case FLIP_BOTH_AXIS :
            m_InputBufferedImage.flipBufferHorizontal();
            m_InputBufferedImage.flipBufferVertical();
            break;

        default:
            throw new NGIMException(-7070);
        }

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
        return m_ImgProcessed;
    }
    //Overload of flip(NG_BufferedImageOperations srcNGBImg, int flipType) taking an Image.
    public static synchronized NG_BufferedImageOperations flip(int flipType , Image srcImage)throws NGIMException,Exception
    {
        if (srcImage ==null)
            throw new NGIMException(-7056);

        Thread.currentThread().setName("Main");
        m_InputBufferedImage = new NG_BufferedImageOperations();
        m_InputBufferedImage.FillInImage(srcImage, true);

        while (true)
        {
            if (m_InputBufferedImage.NoOfRowsSet == m_InputBufferedImage.ImageDimension.height)
                break;
            else
            {
                try{Thread.sleep(100L);}
                catch(Exception e){}
            }
        }

        switch(flipType)
        {
        case FLIP_HORIZONTAL :
            m_InputBufferedImage.flipBufferHorizontal();
            break;
        case FLIP_VERTICAL :
            m_InputBufferedImage.flipBufferVertical();
            break;
        case FLIP_BOTH_AXIS :
            m_InputBufferedImage.flipBufferHorizontal();
            m_InputBufferedImage.flipBufferVertical();
            break;
        default:
            throw new NGIMException(-7070);
        }

        return m_InputBufferedImage;
    }




    public static synchronized Image rotate (Image srcImage, double rotateAngle) throws NGIMException
    {
        if (srcImage == null)
            throw new NGIMException(-7055);

        // Only multiples of 90 degrees are accepted, using a floating-point remainder: 180.0
        // passes, 45 or 90.5 throws.
        if ((rotateAngle % 90.0) != 0)
            throw new NGIMException(-7081);

        Thread.currentThread().setName("Main");

        // Negative angles are mapped into the positive range. For example, -90 gives 270 and -450
        // gives 270. -360 gives 360, which the following modulo turns into 0.
        if(rotateAngle < 0)
            rotateAngle = 360 - ((Math.abs(rotateAngle))%360);
        // Brings positive angles into [0, 360), so 450 becomes 90.
        rotateAngle = rotateAngle % 360;

        m_InputBufferedImage = new NG_BufferedImageOperations();
        m_InputBufferedImage.FillInImage(srcImage, true);

        while (true)
        {
            if (m_InputBufferedImage.NoOfRowsSet == m_InputBufferedImage.ImageDimension.height)
                break;
            else
            {
                try{Thread.sleep(100L);}
                catch(Exception e){}
            }
        }
        m_InputBufferedImage.rotateImageBuffer (rotateAngle);

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
        return m_ImgProcessed;
    }

    public static synchronized NG_BufferedImageOperations rotate (NG_BufferedImageOperations srcBufferedImage, double rotateAngle) throws NGIMException
    {
        if (srcBufferedImage == null)
            throw new NGIMException(-7055);

        if ((rotateAngle % 90.0) != 0)
            throw new NGIMException(-7081);

        if(rotateAngle < 0)
            rotateAngle = 360 - ((Math.abs(rotateAngle))%360);
        rotateAngle = rotateAngle % 360;

        // Rotates the caller's buffer in place and returns the same object.
        m_InputBufferedImage = srcBufferedImage;
        m_InputBufferedImage.rotateImageBuffer (rotateAngle);
        return m_InputBufferedImage;
   }

    //Overloading function of rotate(Image srcImage, double rotateAngle)
    public static synchronized Image rotate (double rotateAngle, NG_BufferedImageOperations srcBufferedImage) throws NGIMException
    {
        if (srcBufferedImage == null)
            throw new NGIMException(-7056);

        if ((rotateAngle % 90.0) != 0)
            throw new NGIMException(-7070);

        if(rotateAngle < 0)
            rotateAngle = 360 - ((Math.abs(rotateAngle))%360);
        rotateAngle = rotateAngle % 360;

        m_InputBufferedImage = srcBufferedImage;
        m_InputBufferedImage.rotateImageBuffer (rotateAngle);

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
        return m_ImgProcessed;
    }


    //Overloading function of rotate(NG_BufferedImageOperations srcBufferedImage, double rotateAngle)
    public static synchronized NG_BufferedImageOperations rotate (double rotateAngle, Image srcImage) throws NGIMException
    {
        if (srcImage == null)
            throw new NGIMException(-7056);

        if ((rotateAngle % 90.0) != 0)
            throw new NGIMException(-7070);

        Thread.currentThread().setName("Main");

        if(rotateAngle < 0)
            rotateAngle = 360 - ((Math.abs(rotateAngle))%360);
        rotateAngle = rotateAngle % 360;

        m_InputBufferedImage = new NG_BufferedImageOperations ();
        m_InputBufferedImage.FillInImage(srcImage, true);

        while (true)
        {
            if (m_InputBufferedImage.NoOfRowsSet == m_InputBufferedImage.ImageDimension.height)
                break;
            else
            {
                try{Thread.sleep(100L);}
                catch(Exception e){}
            }
        }

        m_InputBufferedImage.rotateImageBuffer (rotateAngle);
        return m_InputBufferedImage;
    }


   public static synchronized Image negate (Image srcImage) throws NGIMException
   {
       if (srcImage == null)
           throw new NGIMException(-7055);

       Thread.currentThread().setName("Main");

       m_InputBufferedImage = new NG_BufferedImageOperations ();
       m_InputBufferedImage.FillInImage (srcImage, true);

       while (true)
       {
           if (m_InputBufferedImage.NoOfRowsSet == m_InputBufferedImage.ImageDimension.height)
               break;
           else
           {
               try{Thread.sleep(100L);}
               catch(Exception e){}
           }
       }
       m_InputBufferedImage.negateImageBuffer();

       m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
       Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
       return m_ImgProcessed;
   }

   public static synchronized NG_BufferedImageOperations negate(NG_BufferedImageOperations srcBufferedImage) throws NGIMException
   {
       if (srcBufferedImage == null)
           throw new NGIMException(-7055);
       m_InputBufferedImage = srcBufferedImage;
       m_InputBufferedImage.negateImageBuffer();
       return m_InputBufferedImage;
   }

   //Overloading function of negate(Image srcImage)
   public static synchronized Image invert(NG_BufferedImageOperations srcBufferedImage) throws NGIMException
   {
       if (srcBufferedImage == null)
           throw new NGIMException(-7055);
       m_InputBufferedImage = srcBufferedImage;
       m_InputBufferedImage.negateImageBuffer();

       m_SimpleImageProducer = new NG_SimpleImageProducer(m_InputBufferedImage);
       Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
       return m_ImgProcessed;
   }

   //Overloading function of negate(NG_BufferedImageOperations srcBufferedImage)
   public static synchronized NG_BufferedImageOperations invert(Image srcImage) throws NGIMException
   {
       if (srcImage == null)
           throw new NGIMException(-7055);

       Thread.currentThread().setName("Main");
       m_InputBufferedImage = new NG_BufferedImageOperations ();
       m_InputBufferedImage.FillInImage (srcImage, true);

       while (true)
       {
           if (m_InputBufferedImage.NoOfRowsSet == m_InputBufferedImage.ImageDimension.height)
               break;
           else
           {
               try{Thread.sleep(100L);}
               catch(Exception e){}
           }
       }

       m_InputBufferedImage.negateImageBuffer();
       return m_InputBufferedImage;
   }

   /**
   * Returns a new Image after increasing or decreasing the Brightness of an image
   * specified in the argument.
   *
   * Brightness is measured in terms of range. Value ranges from -127 to 128.
   * When Brightness->0, no change in Image occurs. When Brightness value is negative
   * (<0) Intensity of Image decreases. For Brightness>0, Intensity of Image
   * increases.
   *
   * @param    srcImage		Image Object whose Brightness has to be increased.
   * @param    brightness		The amount to change the Brightness.
   * @return	A new Image object with the specified condition satisfied.
   */

   public static synchronized Image changeBrightness (Image srcImage, int brightness) throws NGIMException
   {
       if (srcImage == null)
           throw new NGIMException(-7055);

       // Brightness is clamped to -127..128 rather than rejected.
       if (brightness < -127)
           brightness = -127;
       else if (brightness > 128)
           brightness = 128;

       m_InBufferedImage = new NG_BufferedImage();
       m_InBufferedImage.FillInImage(srcImage, false);
       // Blocks until the source Image has loaded so the buffer's dimensions are valid for the
       // region rectangle below.
       waitForImage (srcImage);
       Rectangle regionToProcess = new Rectangle (0,0,0,0);
       regionToProcess.width = m_InBufferedImage.ImageDimension.width;
       regionToProcess.height = m_InBufferedImage.ImageDimension.height;

       // The brightness is passed through a static field of NG_ImageProducer. It must be set
       // before the producer is constructed, and it stays set for later producers too.
       NG_ImageProducer.m_iBrightness = brightness;
       NG_ImageProducer.m_iContrast = 0;
       m_NGImageProducer = new NG_ImageProducer (m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);
       return Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
   }

   public static synchronized NG_BufferedImage changeBrightness(NG_BufferedImage ngImgObj, int brightness) throws NGIMException
   {
       if (ngImgObj == null)
           throw new NGIMException(-7055);

       if (brightness < -127)
           brightness = -127;
       else if (brightness > 128)
           brightness = 128;

       m_InBufferedImage = ngImgObj;

       Rectangle regionToProcess = new Rectangle (0,0,0,0);
       regionToProcess.width = m_InBufferedImage.ImageDimension.width;
       regionToProcess.height = m_InBufferedImage.ImageDimension.height;

       NG_ImageProducer.m_iBrightness = brightness;
       NG_ImageProducer.m_iContrast = 0;
       m_NGImageProducer = new NG_ImageProducer ( m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);

       Image m_ImgTmp = Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
       // The adjusted image must finish producing before it is copied back into a new
       // NG_BufferedImage.
       waitForImage (m_ImgTmp);

       m_OutBufferedImage = new NG_BufferedImage();
       m_OutBufferedImage.FillInImage(m_ImgTmp, true);
       waitForImage (m_ImgTmp);
       return m_OutBufferedImage;
   }


   //Overloading function 1
   public static synchronized Image changeBrightness(int brightness, NG_BufferedImage ngImgObj) throws NGIMException
   {

       if (ngImgObj == null)
           throw new NGIMException(-7056);

       if (brightness < -127)
           brightness = -127;
       else if (brightness > 128)
           brightness = 128;

       m_InBufferedImage = ngImgObj;
       Rectangle regionToProcess = new Rectangle (0,0,0,0);
       regionToProcess.width = m_InBufferedImage.ImageDimension.width;
       regionToProcess.height = m_InBufferedImage.ImageDimension.height;

       NG_ImageProducer.m_iBrightness = brightness;
       NG_ImageProducer.m_iContrast = 0;
       m_NGImageProducer = new NG_ImageProducer ( m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);

       return Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
   }

   //Overloading function 2
   public static synchronized NG_BufferedImage changeBrightness(int brightness, Image srcImage) throws NGIMException
   {
       if (srcImage == null)
           throw new NGIMException(-7056);

       if (brightness < -127)
           brightness = -127;
       else if (brightness > 128)
           brightness = 128;

       m_InBufferedImage = new NG_BufferedImage();
       m_InBufferedImage.FillInImage(srcImage, false);

       waitForImage (srcImage);
       Rectangle regionToProcess = new Rectangle (0,0,0,0);
       regionToProcess.width = m_InBufferedImage.ImageDimension.width;
       regionToProcess.height = m_InBufferedImage.ImageDimension.height;

       NG_ImageProducer.m_iBrightness = brightness;
       NG_ImageProducer.m_iContrast = 0;
       m_NGImageProducer = new NG_ImageProducer (m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);

       Image m_ImgTmp = Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
       waitForImage (m_ImgTmp);

       m_OutBufferedImage = new NG_BufferedImage();
       m_OutBufferedImage.FillInImage(m_ImgTmp, true);
       waitForImage (m_ImgTmp);
       return m_OutBufferedImage;
   }


    public static synchronized Image zoom (Image srcImage, int ratio) throws NGIMException
    {
        if (srcImage == null)
            throw new NGIMException(-7055);
        // ratio is a percentage: 100 keeps the size, 150 turns a 640-pixel width into 960, and 50
        // turns it into 320. Small ratios on small images truncate to 0; for example, a ratio of 1
        // on a 50-pixel edge gives 0.
        if (ratio < 1)
            throw new NGIMException(-7081);

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = new NG_BufferedImageOperations ();
        m_InputBufferedImage.FillInImage (srcImage, true);

        while (m_InputBufferedImage.NoOfRowsSet != m_InputBufferedImage.ImageDimension.height)
        {
          try{ Thread.sleep(100L); }
          catch(Exception e){}
        }

        // The float multiply happens before the division so the percentage is not lost to integer
        // truncation.
        int newWidth  = (int)(((float) m_InputBufferedImage.ImageDimension.width * ratio)/100);
        int newHeight = (int)(((float) m_InputBufferedImage.ImageDimension.height * ratio)/100);

        m_InputBufferedImage.resizeImageBuffer(newWidth, newHeight);

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);

        return m_ImgProcessed;
    }

    public static synchronized NG_BufferedImageOperations zoom (NG_BufferedImageOperations srcNGBImg, int ratio) throws NGIMException
    {
        if (srcNGBImg == null)
            throw new NGIMException(-7055);
        if (ratio < 1)
            throw new NGIMException(-7081);

        m_InputBufferedImage = srcNGBImg;
        int newWidth  = (int)(((float) m_InputBufferedImage.ImageDimension.width * ratio)/100);
        int newHeight = (int)(((float) m_InputBufferedImage.ImageDimension.height * ratio)/100);

        m_InputBufferedImage.resizeImageBuffer(newWidth, newHeight);

        return m_InputBufferedImage;
    }

    //Overloading function 1 of zoom(Image srcImage, int ratio)
    public static synchronized Image zoom (int ratio, NG_BufferedImageOperations srcNGBImg) throws NGIMException
    {
        if (srcNGBImg == null)
            throw new NGIMException(-7056);
        if (ratio < 1)
            throw new NGIMException(-7070);

        m_InputBufferedImage = srcNGBImg;
        int newWidth  = (int)(((float) m_InputBufferedImage.ImageDimension.width * ratio)/100);
        int newHeight = (int)(((float) m_InputBufferedImage.ImageDimension.height * ratio)/100);
        m_InputBufferedImage.resizeImageBuffer(newWidth, newHeight);

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
        return m_ImgProcessed;
    }

    //Overloading function 2 of zoom(NG_BufferedImageOperations srcNGBImg, int ratio)
    public static synchronized NG_BufferedImageOperations zoom (int ratio, Image srcImage) throws NGIMException
    {
        if (srcImage == null)
            throw new NGIMException(-7056);

        if (ratio < 1)
            throw new NGIMException(-7070);

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = new NG_BufferedImageOperations ();
        m_InputBufferedImage.FillInImage (srcImage, true);

        while (m_InputBufferedImage.NoOfRowsSet != m_InputBufferedImage.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }

        int newWidth  = (int)(((float) m_InputBufferedImage.ImageDimension.width * ratio)/100);
        int newHeight = (int)(((float) m_InputBufferedImage.ImageDimension.height * ratio)/100);
        m_InputBufferedImage.resizeImageBuffer(newWidth, newHeight);

        return m_InputBufferedImage;
    }

    public static synchronized Image reducePixelDepth (Image srcImage, int reducedPixelSize) throws NGIMException,InterruptedException
    {
        if (srcImage == null)
            throw new NGIMException(-7055);
        // Only 1, 4 or 8 bits per pixel are accepted. The palette size passed to MedianCut is
        // 2^bits, which gives 2, 16 or 256 colours.
        if (reducedPixelSize != 1 && reducedPixelSize != 4 && reducedPixelSize != 8)
            throw new NGIMException(-7081);

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = new NG_BufferedImageOperations();
        m_InputBufferedImage.FillInImage (srcImage, true);

        while (m_InputBufferedImage.NoOfRowsSet != m_InputBufferedImage.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }

        // If the image already uses that many bits per pixel or fewer, the source is returned
        // untouched.
        if (reducedPixelSize >= m_InputBufferedImage.BitsPerPixel)
            return srcImage;

        m_MedianCut = new MedianCut(srcImage, m_InputBufferedImage.ImageDimension.width, m_InputBufferedImage.ImageDimension.height , m_InputBufferedImage.BitsPerPixel);
        Image m_ImgProcessed = m_MedianCut.getMedianCutImage((int)Math.pow(2, reducedPixelSize));

        return m_ImgProcessed;
    }

    public static synchronized NG_BufferedImageOperations reducePixelDepth (NG_BufferedImageOperations srcNGBImg, int reducedPixelSize) throws NGIMException, InterruptedException
    {
        if (srcNGBImg == null)
            throw new NGIMException(-7055);
        if (reducedPixelSize != 1 && reducedPixelSize != 4 && reducedPixelSize != 8)
            throw new NGIMException(-7081);

        // This check runs before any rendering, so an already-shallow buffer is returned as the
        // same object.
        if (reducedPixelSize >= srcNGBImg.BitsPerPixel)
            return srcNGBImg;

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = srcNGBImg;
        // MedianCut takes an Image, so the buffer is first rendered through a producer.
        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);

        m_MedianCut = new MedianCut(m_ImgProcessed, m_InputBufferedImage.ImageDimension.width, m_InputBufferedImage.ImageDimension.height , m_InputBufferedImage.BitsPerPixel);
        m_ImgProcessed = m_MedianCut.getMedianCutImage((int)Math.pow(2, reducedPixelSize));

        m_OutputBufferedImage = new NG_BufferedImageOperations();
        m_OutputBufferedImage.FillInImage (m_ImgProcessed, false);

        while (m_OutputBufferedImage.NoOfRowsSet != m_OutputBufferedImage.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }
        return m_OutputBufferedImage;
    }

    //Overloading function 1 of reducePixelDepth(Image srcImage, int reducedPixelSize)

    public static synchronized Image reducePixelDepth (int reducedPixelSize, NG_BufferedImageOperations srcNGBImg) throws NGIMException,InterruptedException
    {
        if (srcNGBImg == null)
            throw new NGIMException(-7056);

        if (reducedPixelSize != 1 && reducedPixelSize != 4 && reducedPixelSize != 8)
            throw new NGIMException(-7070);

        m_InputBufferedImage = srcNGBImg;
        m_SimpleImageProducer = new NG_SimpleImageProducer(m_InputBufferedImage);

        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);

        // The rendered Image is returned here even though no reduction was applied, so callers
        // always get an Image.
        if (reducedPixelSize >= m_InputBufferedImage.BitsPerPixel)
            return m_ImgProcessed;

        m_MedianCut = new MedianCut(m_ImgProcessed, m_InputBufferedImage.ImageDimension.width, m_InputBufferedImage.ImageDimension.height , m_InputBufferedImage.BitsPerPixel);
        m_ImgProcessed = m_MedianCut.getMedianCutImage((int)Math.pow(2, reducedPixelSize));

        return m_ImgProcessed;
    }
    //Overloading function 2 of reducePixelDepth(NG_BufferedImageOperations srcNGBImg, int reducedPixelSize)
    public static synchronized NG_BufferedImageOperations reducePixelDepth (int reducedPixelSize, Image srcImage) throws NGIMException,InterruptedException
    {
        if (srcImage == null)
            throw new NGIMException(-7056);

        if (reducedPixelSize != 1 && reducedPixelSize != 4 && reducedPixelSize != 8)
            throw new NGIMException(-7070);

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = new NG_BufferedImageOperations ();
        m_InputBufferedImage.FillInImage (srcImage, true);

        while (m_InputBufferedImage.NoOfRowsSet != m_InputBufferedImage.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }

        if (reducedPixelSize >= m_InputBufferedImage.BitsPerPixel)
            return m_InputBufferedImage;

        m_MedianCut = new MedianCut(srcImage, m_InputBufferedImage.ImageDimension.width, m_InputBufferedImage.ImageDimension.height , m_InputBufferedImage.BitsPerPixel);
        Image m_ImgTmp = m_MedianCut.getMedianCutImage((int)Math.pow(2, reducedPixelSize));

        m_OutputBufferedImage = new NG_BufferedImageOperations();
        m_OutputBufferedImage.FillInImage (m_ImgTmp, true);

        while (m_OutputBufferedImage.NoOfRowsSet != m_OutputBufferedImage.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }
        return m_OutputBufferedImage;
    }

    /**
     * Returns a copy of the image scaled by the given percentages, height first and then width.
     * A 1-bit image stays 1-bit.
     */
    public static synchronized NG_BufferedImageOperations ResizeXY (NG_BufferedImageOperations srcNGBImg, float heightPercent, float widthPercent) throws NGIMException
    {
        if (srcNGBImg == null)
            throw new NGIMException(-7055);
        if (heightPercent <= 0 || widthPercent <= 0)
            throw new NGIMException(-7081);

        int newWidth  = Math.max(1, Math.round(srcNGBImg.ImageDimension.width * widthPercent / 100));
        int newHeight = Math.max(1, Math.round(srcNGBImg.ImageDimension.height * heightPercent / 100));
        // The viewer's brightness and contrast are left out of the copy and put back once it is read.
        int brightness = NG_ImageProducer.m_iBrightness, contrast = NG_ImageProducer.m_iContrast;
        NG_ImageProducer.m_iBrightness = 0;
        NG_ImageProducer.m_iContrast = 0;
        Image resized = Toolkit.getDefaultToolkit().createImage(new NG_ImageProducer(srcNGBImg,
                new Rectangle(srcNGBImg.ImageDimension), new Rectangle(0, 0, newWidth, newHeight), 1));
        if (srcNGBImg.BitsPerPixel == 1)
            resized = convertAnyToBW(resized);

        NG_BufferedImageOperations result = new NG_BufferedImageOperations();
        result.FillInImage (resized, true);
        while (result.NoOfRowsSet != result.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }
        NG_ImageProducer.m_iBrightness = brightness;
        NG_ImageProducer.m_iContrast = contrast;
        result.XDPI = srcNGBImg.XDPI;
        result.YDPI = srcNGBImg.YDPI;
        // NG_ImageProducer sends no properties, but an NG_SimpleImageProducer of the result hands them on
        if (result.m_ImageProperties == null)
        {
            result.m_ImageProperties = new ImageProperties();
            result.m_ImageProperties.iWidth = newWidth;
            result.m_ImageProperties.iHeight = newHeight;
            result.m_ImageProperties.iScanSize = result.ScanSize;
            result.m_ImageProperties.iXDpi = result.XDPI;
            result.m_ImageProperties.iYDpi = result.YDPI;
            result.m_ImageProperties.ColorModelObj = result.colormodel;
        }
        return result;
    }

    /**
     * Returns the image in black and white: each pixel whose grey level is below the middle
     * becomes black, the others white.
     */
    public static synchronized Image convertAnyToBW (Image srcImage)
    {
        // The library's decoders send packed rows, which only its own buffer reads; its producer
        // then hands them on one pixel per byte.
        NG_BufferedImageOperations buffer = new NG_BufferedImageOperations();
        buffer.FillInImage(srcImage, true);
        while (buffer.NoOfRowsSet != buffer.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }
        Rectangle rect = new Rectangle(buffer.ImageDimension);
        // The viewer's brightness and contrast are left out of the grab and put back after it.
        int brightness = NG_ImageProducer.m_iBrightness, contrast = NG_ImageProducer.m_iContrast;
        NG_ImageProducer.m_iBrightness = 0;
        NG_ImageProducer.m_iContrast = 0;
        PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(new NG_ImageProducer(buffer, rect, rect, 1)), 0, 0, -1, -1, true);
        try
        {
            grabber.grabPixels();
        }
        catch (InterruptedException e)
        {
            IPLog.ipLog.severe(IPLog.returnExceptionAsString(e));
        }
        NG_ImageProducer.m_iBrightness = brightness;
        NG_ImageProducer.m_iContrast = contrast;
        int width = grabber.getWidth(), height = grabber.getHeight();
        int[] argb = (int[]) grabber.getPixels();
        byte[] pixels = new byte[width * height];
        for (int i = 0; i < pixels.length; i++)
        {
            int rgb = argb[i];
            int grey = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
            pixels[i] = (byte) (grey < 128 ? 0 : 1);
        }
        byte[] bw = {0, (byte) 0xFF};
        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height,
                new IndexColorModel(1, 2, bw, bw, bw), pixels, 0, width));
    }

    /**
     * Returns a 1-bit image as an 8-bit grey image, each pixel taking the grey of its palette entry.
     */
    public static Image convertOneTo8bitGray (NG_BufferedImageOperations srcNGBImg)
    {
        int width = srcNGBImg.ImageDimension.width, height = srcNGBImg.ImageDimension.height;
        byte[] packed = (byte[]) srcNGBImg.DataBuffer;
        byte[] pixels = new byte[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int bit = (packed[y * srcNGBImg.ScanSize + (x >> 3)] >> (7 - (x & 7))) & 1;
                pixels[y * width + x] = (byte) srcNGBImg.Palette_Red[bit];
            }
        }
        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height,
                new IndexColorModel(8, 256, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR),
                pixels, 0, width));
    }

    /**
     * Decodes the page of the file and returns it as an 8-bit grey image.
     */
    public static Image convertOneTo8bitGray (String sourceFileName, int page) throws NGIMException, IOException
    {
        NG_BufferedImageOperations bufferedImage = new NG_BufferedImageOperations();
        bufferedImage.FillInImage (decodeToImage(new RandomInputStreamSource(sourceFileName), new DecodeParam(page, 0)), true);
        while (bufferedImage.NoOfRowsSet != bufferedImage.ImageDimension.height)
        {
            try{ Thread.sleep(100L); }
            catch(Exception e){}
        }
        return convertOneTo8bitGray(bufferedImage);
    }

    /**
     * Returns a new Image after increasing or decreasing the Contrast of an image
     * specified in the argument.
     *
     * Contrast is measured in terms of range. Value ranges from -127 to 128.
     * When Contrast->0, no change in Image occurs. When Contrast value is negative
     * (<0) Intensity of Image decreases. For Contrast>0, Intensity of Image
     * increases.
     *
     * @param    srcImage 		Image Object whose Contrast has to be increased.
     * @param    contrast		The amount to change the Contrast.
     * @return                	A new Image object with the specified condition satisfied.
     */

    public static synchronized Image changeContrast (Image srcImage, int contrast) throws NGIMException
    {
        if (srcImage == null)
            throw new NGIMException(-7055);

        // Contrast is clamped to -127..128 rather than rejected.
        if (contrast < -127)
            contrast = -127;
        else if (contrast > 128)
            contrast = 128;

        m_InBufferedImage = new NG_BufferedImage();
        m_InBufferedImage.FillInImage(srcImage, false);
        waitForImage (srcImage);
        Rectangle regionToProcess = new Rectangle (0,0,0,0);
        regionToProcess.width = m_InBufferedImage.ImageDimension.width;
        regionToProcess.height = m_InBufferedImage.ImageDimension.height;

        // As with brightness, contrast travels through a static field of NG_ImageProducer and must
        // be set before the producer is constructed.
        NG_ImageProducer.m_iContrast = contrast;
        NG_ImageProducer.m_iBrightness = 0;
        m_NGImageProducer = new NG_ImageProducer (m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);
        return Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
    }

    public static synchronized NG_BufferedImage changeContrast(NG_BufferedImage ngImgObj, int contrast) throws NGIMException
    {
        if (ngImgObj == null)
            throw new NGIMException(-7055);

        if (contrast < -127)
            contrast = -127;
        else if (contrast > 128)
            contrast = 128;

        m_InBufferedImage = ngImgObj;
        Rectangle regionToProcess = new Rectangle (0,0,0,0);
        regionToProcess.width = m_InBufferedImage.ImageDimension.width;
        regionToProcess.height = m_InBufferedImage.ImageDimension.height;

        NG_ImageProducer.m_iContrast = contrast;
        NG_ImageProducer.m_iBrightness = 0;
        m_NGImageProducer = new NG_ImageProducer ( m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);
        Image m_ImgTmp = Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
        waitForImage (m_ImgTmp);
        m_OutBufferedImage = new NG_BufferedImage();
        m_OutBufferedImage.FillInImage(m_ImgTmp, true);
        waitForImage (m_ImgTmp);
        return m_OutBufferedImage;
    }

    //Overloading function 1
    public static synchronized Image changeContrast(int contrast, NG_BufferedImage ngImgObj) throws NGIMException
    {

        if (ngImgObj == null)
            throw new NGIMException(-7056);

        if (contrast < -127)
            contrast = -127;
        else if (contrast > 128)
            contrast = 128;

        m_InBufferedImage = ngImgObj;
        Rectangle regionToProcess = new Rectangle (0,0,0,0);
        regionToProcess.width = m_InBufferedImage.ImageDimension.width;
        regionToProcess.height = m_InBufferedImage.ImageDimension.height;

        NG_ImageProducer.m_iContrast = contrast;
        NG_ImageProducer.m_iBrightness = 0;
        m_NGImageProducer = new NG_ImageProducer ( m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);

        return Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
    }

    //Overloading function 2
    public static synchronized NG_BufferedImage changeContrast(int contrast, Image srcImage) throws NGIMException
    {
        if (srcImage == null)
            throw new NGIMException(-7056);

        if (contrast < -127)
            contrast = -127;
        else if (contrast > 128)
            contrast = 128;

        m_InBufferedImage = new NG_BufferedImage();
        m_InBufferedImage.FillInImage(srcImage, false);
        waitForImage (srcImage);
        Rectangle regionToProcess = new Rectangle (0,0,0,0);
        regionToProcess.width = m_InBufferedImage.ImageDimension.width;
        regionToProcess.height = m_InBufferedImage.ImageDimension.height;

        NG_ImageProducer.m_iContrast = contrast;
        NG_ImageProducer.m_iBrightness = 0;
        m_NGImageProducer = new NG_ImageProducer (m_InBufferedImage, new Rectangle(m_InBufferedImage.ImageDimension), regionToProcess, 1);

        Image m_ImgTmp = Toolkit.getDefaultToolkit().createImage(m_NGImageProducer);
        waitForImage (m_ImgTmp);
        m_OutBufferedImage = new NG_BufferedImage();
        m_OutBufferedImage.FillInImage(m_ImgTmp, true);
        waitForImage (m_ImgTmp);
        return m_OutBufferedImage;
    }

    public static void destroyDecoder ()
    {
        if (m_FileDecoder != null)
        {
            // finalize is called directly to release decoder resources now. Anything it throws is
            // ignored.
            try{m_FileDecoder.finalize();} catch(Throwable e){}
            m_FileDecoder = null;
        }
    }

    /**
     * Releases every static working object held from previous operations. Any object still
     * referenced by the caller, such as a returned buffer or producer, is stopped and emptied here
     * as well.
     */
    public static void freeMemory ()
    {
        if (m_FileDecoder != null)
        {
            try{m_FileDecoder.finalize();} catch(Throwable e){}
            m_FileDecoder = null;
        }

        if (m_InputBufferedImage != null)
        {
            // stop, finalize, clearing DataBuffer and destroy run in sequence inside one try. A
            // failure at any step skips the rest, but the field is still nulled.
            try{m_InputBufferedImage.stop();m_InputBufferedImage.finalize();
                m_InputBufferedImage.DataBuffer = null;} catch(Throwable e){}
            m_InputBufferedImage = null;
        }

        if (m_OutputBufferedImage != null)
        {
            try{m_OutputBufferedImage.stop();m_OutputBufferedImage.finalize();
                m_OutputBufferedImage.DataBuffer = null;} catch(Throwable e){}
            m_OutputBufferedImage = null;
        }

        if (m_InBufferedImage != null)
        {
            try{m_InBufferedImage.stop();m_InBufferedImage.finalize();
                m_InBufferedImage.DataBuffer = null;} catch(Throwable e){}
            m_InBufferedImage = null;
        }

        if (m_OutBufferedImage != null)
        {
            try{m_OutBufferedImage.stop();m_OutBufferedImage.finalize();
                m_OutBufferedImage.DataBuffer = null;} catch(Throwable e){}
            m_OutBufferedImage = null;
        }

        if (m_NGImageProducer != null)
        {
            try{m_NGImageProducer.stop();m_NGImageProducer.finalize();} catch(Throwable e){}
            m_NGImageProducer = null;
        }

        if (m_SimpleImageProducer != null)
        {
            try{m_SimpleImageProducer.finalize();} catch(Throwable e){}
            m_SimpleImageProducer = null;
        }

        if ( m_MedianCut != null )
        {
            try{m_MedianCut.finalize();} catch(Throwable e){}
            m_MedianCut = null;
        }
    }

    /**
     * Releases the objects passed in. Assigning null to the parameters only affects the local
     * copies, so the caller's references stay set.
     */
    public static void freeMemory (FileFormatDecoder Decoder, NG_BufferedImage ngBufferedImage, NG_ImageProducer ngImageProducer)
    {
        if (Decoder != null)
        {
            try{Decoder.finalize();} catch(Throwable e){}
            Decoder = null;
        }

        if (ngBufferedImage != null)
        {
            try{ngBufferedImage.stop();ngBufferedImage.finalize();
                ngBufferedImage.DataBuffer = null;} catch(Throwable e){}
            ngBufferedImage = null;
        }

        if (ngImageProducer != null)
        {
            try{ngImageProducer.stop();ngImageProducer.finalize();} catch(Throwable e){}
            ngImageProducer = null;
        }
    }

    public static void freeMemory (FileFormatDecoder Decoder, NG_BufferedImageOperations ngBufferedImage, NG_SimpleImageProducer ngImageProducer)
    {
        if (Decoder != null)
        {
            try{Decoder.finalize();} catch(Throwable e){}
            Decoder = null;
        }

        if (ngBufferedImage != null)
        {
            try{ngBufferedImage.stop();ngBufferedImage.finalize();
                ngBufferedImage.DataBuffer = null;} catch(Throwable e){}
            ngBufferedImage = null;
        }
        if (ngImageProducer != null)
        {
            try{ngImageProducer.finalize();} catch(Throwable e){}
            ngImageProducer = null;
        }
    }

    public static void convertJPEGIntoTif6 (String sourceFileName, String destinationFileName) throws FileNotFoundException,IOException, NGIMException
    {
        if (sourceFileName == null)
            throw new NGIMException(-7055);
        if (destinationFileName == null)
            throw new NGIMException(-7056);

        Thread.currentThread().setName("Main");

        // The toolkit decodes the JPEG; the Tif6Encoder receives its pixels as a consumer.
        Image image = Toolkit.getDefaultToolkit().createImage(sourceFileName);
        ImageProducer producer = image.getSource();

        RandomOutputStreamSource RISS = new RandomOutputStreamSource(destinationFileName);
        Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
        Tif6Encoder tif6Encoder = new Tif6Encoder (tif6EncodeParam, RISS.getStream(), sourceFileName);

        if (producer instanceof NG_SimpleImageProducer)
            tif6Encoder.setDataPackingType(true);
        else
            tif6Encoder.setDataPackingType(false);

        producer.startProduction(tif6Encoder);
        // Completion is signalled through a static flag on Tif6Encoder, shared by every encoder
        // instance. The loop below polls it every 100 ms with no timeout.
        boolean value = Tif6Encoder.m_isCompleteImageDataEncoded;

        waitForImage (image);

        while (value == false)
        {
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException ie)
            {
            }
            value = Tif6Encoder.m_isCompleteImageDataEncoded;
        }
    }

    /**
     * Blocks until the image is loaded, errored or aborted. MediaTracker requires a Component, so
     * a throwaway Canvas is used. Interruption is ignored and the method simply returns.
     */
    private static void waitForImage (Image image)
    {
        MediaTracker tracker = new MediaTracker(new Canvas());
        try
        {
            tracker.addImage(image, 1);
            try{tracker.waitForAll();}
            catch(OutOfMemoryError ome)
            {
                tracker.removeImage(image);
                tracker = null;
                image = null;
                System.runFinalization();
                System.gc();
                return;
            }
        }
        catch (InterruptedException e)
        {
        }
        tracker.removeImage(image);
        tracker = null;
        image = null;
        // A collection is requested after every wait to reclaim the decoding buffers.
        System.runFinalization();
        System.gc();
    }


    /**
    * Applies rotation, flip and optional negation, in that order, to the specified image.
    * @param     Image, Angle by which Image is to be rotated, direction of flip, true.false whether image is to be negated<br>
    * @return	A new Image object representing the result of applying required transformations on srcImage.
    */

    public static synchronized Image transformImage (Image srcImage, double rotateAngle, int flipType, boolean inverted) throws NGIMException,Exception
    {
        if (srcImage == null)
            throw new NGIMException(-7055);

        if ((rotateAngle % 90.0) != 0)
            throw new NGIMException(-7081);

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = new NG_BufferedImageOperations();
        m_InputBufferedImage.FillInImage(srcImage, true);
        while( m_InputBufferedImage.NoOfRowsSet != m_InputBufferedImage.ImageDimension.height)
        {
            try{Thread.sleep(100L);}
            catch(Exception e){}
        }

        //Step 1 : Rotate
        if(rotateAngle < 0)
            rotateAngle = 360 - ((Math.abs(rotateAngle))%360);
        rotateAngle = rotateAngle % 360;

        if ( rotateAngle != 0.0 )
            m_InputBufferedImage.rotateImageBuffer (rotateAngle);

        //Step 2 : Flip
        if (flipType == FLIP_HORIZONTAL || flipType == FLIP_VERTICAL || flipType == FLIP_BOTH_AXIS)
        {
            switch(flipType)
            {
            case FLIP_HORIZONTAL :
                m_InputBufferedImage.flipBufferHorizontal();
                break;

            case FLIP_VERTICAL :
                m_InputBufferedImage.flipBufferVertical();
                break;

            case FLIP_BOTH_AXIS :
                m_InputBufferedImage.flipBufferHorizontal();
                m_InputBufferedImage.flipBufferVertical();
                break;

            }
        }

        //Step 3 : Inverted

        if ( inverted == true )
            m_InputBufferedImage.negateImageBuffer();

        //Step 4 : Display new image

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
        return m_ImgProcessed;
    }

    //Overloading function 1
    public static synchronized Image transformImage (Image srcImage, boolean inverted, int flipType, double rotateAngle) throws NGIMException,Exception
    {
        if (srcImage == null)
            throw new NGIMException(-7055);

        if ((rotateAngle % 90.0) != 0)
            throw new NGIMException(-7083);

        Thread.currentThread().setName("Main");

        m_InputBufferedImage = new NG_BufferedImageOperations ();
        m_InputBufferedImage.FillInImage (srcImage, true);
        while( m_InputBufferedImage.NoOfRowsSet != m_InputBufferedImage.ImageDimension.height)
        {
            try{Thread.sleep(100L);}
            catch(Exception e){}
        }

        //Step 1 : Inverted
        if ( inverted == true )
            m_InputBufferedImage.negateImageBuffer();

        //Step 2 : Flip
        if (flipType == FLIP_HORIZONTAL || flipType == FLIP_VERTICAL || flipType == FLIP_BOTH_AXIS)
        {
            switch(flipType)
            {
            case FLIP_HORIZONTAL :
                m_InputBufferedImage.flipBufferHorizontal();
                break;

            case FLIP_VERTICAL :
                m_InputBufferedImage.flipBufferVertical();
                break;

            case FLIP_BOTH_AXIS :
                m_InputBufferedImage.flipBufferHorizontal();
                m_InputBufferedImage.flipBufferVertical();
                break;
            }
        }

        //Step 3 : Rotate
        if(rotateAngle < 0)
            rotateAngle = 360 - ((Math.abs(rotateAngle))%360);
        rotateAngle = rotateAngle % 360;

        if ( rotateAngle != 0.0 )
            m_InputBufferedImage.rotateImageBuffer (rotateAngle);

        //Step 4 : Display new image

        m_SimpleImageProducer = new NG_SimpleImageProducer (m_InputBufferedImage);
        Image m_ImgProcessed = Toolkit.getDefaultToolkit().createImage(m_SimpleImageProducer);
        return m_ImgProcessed;
    }

    /**
     * Returns ADOBECMYK only when an APP14 segment starting with "Adobe" appears before a baseline
     * or progressive SOF that declares 4 components. It returns UNSUPPORTED_FORMAT for other SOF
     * types and 0 otherwise. Every exit path rewinds the stream to 0.
     */
    public static int isAdobeCMYKJpeg (RandomInputStreamSource RISS) throws FileNotFoundException,IOException, NGIMException,Exception
    {
        RandomInputStream RIS=null;
        try
            {
                if (RISS==null)
                    throw new NGIMException(-7055);
                RIS = RISS.getStream();
                if (RIS==null)
                    throw new NGIMException(-7070);
                byte[] temp = new byte[2];
                int colorCode = -1;
                boolean isAdobe = false;
                long maxLength = RIS.getTotalLength();

                // Scans byte by byte for 0xFF. After each recognised marker, the segment is
                // skipped using its 2-byte length, which counts the length bytes themselves; hence
                // the -2.
                while ( maxLength > RIS.getCurrentPosition())
                {
                    if (RIS.read(temp, 0, 1) < 0)
                        break;
                    if(temp[0] == (byte)0xFF)
                    {
                        RIS.read(temp,0,1);
                        switch(temp[0])
                        {
                        case (byte)0xC0: //SOF0
                        case (byte)0xC2: //SOF2
                            // After the SOF marker, the scan skips the length (2 bytes), precision
                            // (1), height (2) and width (2) to reach the component count.
                            RIS.skip( (long) 7);
                            RIS.read(temp,0 , 1);
                            colorCode = (int) temp[0];
                            if (colorCode == 4)
                            {
                                // Four components without a preceding Adobe APP14 segment fall
                                // through and return 0.
                                if(isAdobe==true)
                                {
                                        RIS.setCurrentPosition(0);
                                        return ADOBECMYK;
                                }
                            }
                            RIS.setCurrentPosition(0);
                            return 0;

                        case (byte)0xC1://SOF1
                        case (byte)0xC3://SOF3
                        case (byte)0xC5://SOF5
                        case (byte)0xC6://SOF6
                        case (byte)0xC7://SOF7
                        case (byte)0xC9://SOF9
                        case (byte)0xCA://SOF10
                        case (byte)0xCB://SOF11
                        case (byte)0xCD://SOF13
                        case (byte)0xCE://SOF14
                        case (byte)0xCF://SOF15
                            RIS.setCurrentPosition(0);
                            return UNSUPPORTED_FORMAT;

                        case (byte)0xC4: //DHT
                        case (byte)0xCC: //DAC
                            RIS.skip( ((long) RIS.readShort())-2);
                            break;

                        case (byte)0xDC: //DNL
                        case (byte)0xDD: //DRI
                            // DNL and DRI segments have a fixed length of 4 bytes, counting the 2
                            // length bytes and 2 bytes of data.
                            RIS.skip(4);
                           break;

                        case (byte)0xDA: //SOS
                        case (byte)0xDB: //DQT
                        case (byte)0xDE: //DHP
                        case (byte)0xE0: //APP0
                        case (byte)0xE1: //APP1
                        case (byte)0xE2: //APP2
                        case (byte)0xE3: //APP3
                        case (byte)0xE4: //APP4
                        case (byte)0xE5: //APP5
                        case (byte)0xE6: //APP6
                        case (byte)0xE7: //APP7
                        case (byte)0xE8: //APP8
                        case (byte)0xE9: //APP9
                        case (byte)0xEA: //APP10
                        case (byte)0xEB: //APP11
                        case (byte)0xEC: //APP12
                        case (byte)0xED: //APP13
                        case (byte)0xEF: //APP15
                        case (byte)0xFE: //COM
                            RIS.skip( (long) RIS.readShort() -2);
                            continue;

                        case (byte)0xEE: //APP14
                            // The length includes its own 2 bytes plus the 5 identifier bytes read
                            // next, so nAfterSkip - 7 bytes of the segment remain to skip.
                            long nAfterSkip = RIS.readShort();
                            temp = new byte[5];
                            RIS.read(temp,0,5);
                            // The 5 bytes are compared against ASCII "Adobe".
                            if ((int)temp[0] == 0x41 && (int)temp[1] == 0x64 && (int)temp[2] == 0x6F && (int)temp[3] == 0x62 && (int)temp[4] == 0x65)
                                isAdobe=true;
                            long curpos = RIS.getCurrentPosition();
                            RIS.skip( (long) nAfterSkip -7);
                            curpos = RIS.getCurrentPosition();
                            break;

                        default:
                            break;
                    }
                }
             }

        }
        catch(Exception e)
        {
            if(RIS!= null)
                RIS.setCurrentPosition(0);
            throw e;
        }
        RIS.setCurrentPosition(0);
        return 0;
    }




   /**
    * Errors are printed as stack traces and thrown to the caller.
    */
   public static void getRegion(RandomInputStreamSource sourceRISS,int sourcePageNo,int x,int y,int width,int height,RandomOutputStreamSource destinationROSS) throws NGIMException, Exception
    {

      try
       {
        if(sourceRISS==null) throw new NGIMException(-7070);
        int fileFormat=0;
        fileFormat=NIPLJ.getFileFormat(sourceRISS.getStream());
        if(fileFormat==NIPLJ.UNKNOWN_FORMAT) throw new NGIMException("Invalid File Format");

        // Non-TIFF formats are treated as a single page. The check accepts page numbers from 0 up
        // to and including pageCount.
        int pageCount=1;
        if(fileFormat==NIPLJ.TIFF_FORMAT)  pageCount=Tif6.getPageCount(sourceRISS.getStream());
        if(sourcePageNo<0 || sourcePageNo>pageCount) throw new NGIMException("Invalid Page Number");

        DecodeParam decParam=new DecodeParam(sourcePageNo,0);
        Image image=NIPLJ.decodeToImage(sourceRISS,decParam);
        NG_BufferedImageOperations bufferedImage=new NG_BufferedImageOperations();
        bufferedImage.FillInImage(image, true);
        while (bufferedImage.NoOfRowsSet != bufferedImage.ImageDimension.height)
               {
                  try{new Thread();Thread.sleep(500);}catch(Exception e){System.out.println("Error during Thread execution of getRegion.");}
               }
        NG_BufferedImageOperations region=bufferedImage.getRegion(x,y,x+width-1,y+height-1);
        NG_SimpleImageProducer simpleImageProducer=new NG_SimpleImageProducer(region);
        boolean value=false;

        // The region is written in the same format as the source, keeping the source DPI. TIFF
        // output also keeps the source compression.
        if(fileFormat==NIPLJ.BMP_FORMAT)
         {
            EncodeParam enPar=new BmpEncodeParam();
            enPar.m_iXDPI=bufferedImage.XDPI;
            enPar.m_iYDPI=bufferedImage.YDPI;
            BmpEncoder encoder = new BmpEncoder(enPar,destinationROSS.getStream());
            encoder.setDataPackingType(true);
            simpleImageProducer.startProduction(encoder);
            // Completion is detected through static flags on the encoder classes, which every
            // encoder instance shares.
            while (BmpEncoder.m_isCompleteImageDataEncoded == false)
                   {
                    try{new Thread();Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
                   }
         }
        else if(fileFormat==NIPLJ.TIFF_FORMAT)
         {
            Tif6EncodeParam enPar=new Tif6EncodeParam();
            enPar.m_iXDPI=bufferedImage.XDPI;
            enPar.m_iYDPI=bufferedImage.YDPI;
            enPar.setCompression(bufferedImage.m_ImageProperties.iCompression);
            Tif6Encoder encoder = new Tif6Encoder(enPar,destinationROSS.getStream());
            encoder.setDataPackingType(true);
            simpleImageProducer.startProduction(encoder);
            Thread.currentThread().setName("Main");
            value = Tif6Encoder.m_isCompleteImageDataEncoded;
            while (value == false)
                  {
                   try{Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
                   value = Tif6Encoder.m_isCompleteImageDataEncoded;
                  }
         }
        else if(fileFormat==NIPLJ.JPEG_FORMAT)
         {
            EncodeParam enPar=new JpegEncodeParam();
            encodeFromImage(Toolkit.getDefaultToolkit().createImage(simpleImageProducer),destinationROSS,enPar);
         }
        else if(fileFormat==NIPLJ.GIF_FORMAT)
         {
            EncodeParam enPar=new GifEncodeParam();
            encodeFromImage(Toolkit.getDefaultToolkit().createImage(simpleImageProducer),destinationROSS,enPar);
         }
        else
        	throw new NGIMException("Unsupported File Format..");
       }
      catch(NGIMException e)
       {
        e.printStackTrace();
        throw e;
       }

      catch(Exception e)
       {
        e.printStackTrace();
        throw e;
       }

    }



}//End of NIPLJ
