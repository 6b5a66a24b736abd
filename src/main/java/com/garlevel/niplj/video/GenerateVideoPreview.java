/*
 * Builds a short MP4 or WEBM clip from a video file by sampling its key frames, and encodes one
 * frame as JPEG bytes into the caller's PreviewOutput; it also copies a grabber's properties into
 * a string-keyed map. generateVideoPreview normalises the PreviewDetails into a local copy and
 * checks the format code from NIPLJ.getFileFormat. It then counts key frames in one pass, restarts
 * the grabber to choose segment start frames, and restarts it again to copy frames into an
 * FFmpegFrameRecorder. getJpegByteData is called from inside those frame loops to make the
 * thumbnail, and generateVideoPreview is synchronized static, so its calls run one at a time.
 */
package com.garlevel.niplj.video;

import com.garlevel.logger.IpLogPerformanceTime;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncoder;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * <code>GenerateVideoPreview</code> class is used for generating the preview
 * for video files.
 * <p>
 * The following input video formats are accepted:
 * FLV,MP4,3GP,WMV,WEBM,VOB,MOV,RM,M4V,AVI.
 * </p>
 */
public class GenerateVideoPreview
{
	/**
	 * Generates a preview of video of the length requested by the user.
	 * Output video is in format MP4 or WEBM. Default length for previewing is 3 seconds.
	 * The first frame of the preview is stored as jpeg byte data in the output object.
	 * <p>
	 * Accepted input file formats are FLV,MP4,3GP,WMV,WEBM,VOB,MOV,RM,M4V,AVI.
	 * </p>
	 * @param inputFile[in]
	 *            path and file name of the file for which preview generated.
	 * @param detailsObj[in]
	 *            object of PreviewDetails, containing Resolution, Compression,
	 *            previewlengthInSeconds, Quality factor.
	 * @param outputObj[in]
	 *            object of PreviewOutput, containing the output file path of
	 *            the preview; receives the first page jpeg byte data.
	 * @return							1 when processing finished, 7103 if no key scene
	 *                                  is detected, -7014 for an unsupported input format
	 * @throws NGIMException, Exception
	 * 
	 * 
	 */
	public synchronized static int generateVideoPreview(String inputFile, PreviewDetails detailsObj, PreviewOutput outputObj)
			throws NGIMException, Exception
	{
		// Started first so that the finally block can log the elapsed API time on every exit,
		// including early returns and thrown errors.
		IpLogPerformanceTime perfTime = new IpLogPerformanceTime();
		NIPLJ.IPLog.ipLog.info("inputFile=" + inputFile);

		// A path that is only whitespace is rejected as well, with code -7055, before any file is
		// opened.
		if (null == inputFile || 0 == inputFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("inputFile cannot be null or empty");
			throw new NGIMException(-7055,
					"\"inputFile\" cannot be null or empty.");
		}

		// outputObj is needed both for the recorder's target path and to receive the thumbnail
		// bytes, so a missing object or an empty path fails with -7057.
		if (null == outputObj || null == outputObj.outFile || 0 == outputObj.outFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("outFile cannot be null or empty");
			throw new NGIMException(-7057,"\"outFile\" cannot be null or empty.");
		}

		NIPLJ.IPLog.ipLog.info("outFile=" + outputObj.outFile);
		RandomInputStreamSource randomsource = null;
		Image pageWiseImage = null;
		// Working copy of the settings; detailsObj is only read and never changed, and any field
		// not set here stays at 0.
		PreviewDetails previewParameters = new PreviewDetails();
		int presentPage = 0;
		Object[] bytesImage = null;
		// Stays 1 unless the key-frame pass finds too few key frames, in which case it becomes
		// 7103.
		int iReturnValue = 1;
		ByteArrayOutputStream finalImageIO = null;
		
		try
		{
			// Read Parameter passed to set resolution, compression and compression quality
			if (null != detailsObj)
			{
				// If one axis is unset (0 or less) and the other is positive, the positive one is
				// used for both; for example XDPI 0 and YDPI 300 give 300 x 300.
				previewParameters.XDPI = (detailsObj.XDPI <= 0 && detailsObj.YDPI > 0) ? detailsObj.YDPI
						: detailsObj.XDPI;
				previewParameters.YDPI = (detailsObj.YDPI <= 0 && detailsObj.XDPI > 0) ? detailsObj.XDPI
						: detailsObj.YDPI;

				// output type 14 (WEBM) with compression 3, otherwise type 11 (MP4) with compression 2
				previewParameters.outputVideoType = (detailsObj.outputVideoType == 14) ? 14 : 11;
				
				// The compression is chosen by the same test as the type, so the pair is either
				// (14, 3) or (11, 2), which are the only two pairs the recorder setup below
				// accepts.
				previewParameters.compressionForPreview = (detailsObj.outputVideoType == 14) ? 3 : 2;
				
				
				/*
				 * NIPLJ supports preview generation upto 30 seconds
				 * If user passes more than 30 seconds of parameter for preview generation, NIPLJ sets it to 30 seconds only
				 * If user passes negative or zero duration of preview, NIPLJ sets it to 3 seconds
				 * */
				 
				if(detailsObj.previewLengthInSeconds >= 30)
				{
					previewParameters.previewLengthInSeconds = 30;
				}
				else if(detailsObj.previewLengthInSeconds <= 0)	//If user passes previewLengthInSeconds as zero or less than zero, then niplj will run for 3 seconds
				{
					previewParameters.previewLengthInSeconds = 3;
				}
				else
				{
					previewParameters.previewLengthInSeconds = detailsObj.previewLengthInSeconds;
				}

				// Any quality below 10 is replaced by 80; for example 5 gives 80 and 50 stays 50.
				previewParameters.qualityFactor = (detailsObj.qualityFactor < 10) ? 80
						: detailsObj.qualityFactor;
			}
			else
			{
				// No details passed: MP4 output, quality 80, 3 seconds of preview
				previewParameters.outputVideoType = 11;
				// XDPI and YDPI are left at 0 on this path, so the check below sets both to 96.
				previewParameters.compressionForPreview = 2;
				previewParameters.qualityFactor = 80;
				previewParameters.previewLengthInSeconds = 3;
			}
			// If Custom Resolution is not defined, set the default resolution
			// to 96 dpi
			if (previewParameters.XDPI == 0 || previewParameters.YDPI == 0
					|| previewParameters.XDPI > 9600 || previewParameters.YDPI > 9600)
			{
				// If either axis is 0 or above 9600, both are reset; for example 300 x 12000
				// becomes 96 x 96.
				previewParameters.XDPI = 96;
				previewParameters.YDPI = 96;
			}
			int fileFormatExtension;

			// The stream is opened only to detect the format, and is closed and nulled right away
			// so that the finally block does not close it a second time.
			randomsource = new RandomInputStreamSource(inputFile);
			fileFormatExtension = NIPLJ.getFileFormat(randomsource);// It will
																	// return
																	// file
																	// format
																	// in
																	// integers
			// Free Input Stream Extension
			if (null != randomsource)
			{
				randomsource.getStream().close();
				randomsource = null;
			}

			// Only codes 10 to 19 open a grabber; any other code returns -7014 from the else
			// branch.
			if (fileFormatExtension == 10		// FLV
					|| fileFormatExtension == 11	// MP4
					|| fileFormatExtension == 12	// 3GP
					|| fileFormatExtension == 13	// WMV
					|| fileFormatExtension == 14	// WEBM
					|| fileFormatExtension == 15	// VOB
					|| fileFormatExtension == 16	// MOV
					|| fileFormatExtension == 17	// RM
					|| fileFormatExtension == 18	// M4V
					|| fileFormatExtension == 19)	// AVI
			{
				NIPLJ.IPLog.ipLog.info("Generate Video Preview = Input file format is: " + fileFormatExtension);
				FFmpegFrameGrabber grabber = null;
				FFmpegFrameRecorder recorder = null;
				// Frame number of the key frame at index 3 (the fourth one), where the preview
				// starts.
				int firstKeyFrame = 0;
				int midKeyFrame = 0;
				int keyFrameCounter = 0;
				// Frame number of the first key frame; on the too-few-key-frames path it marks
				// where the thumbnail is taken.
				int fileStart = 0;
				int fileEnd = 0;
				int frameCount = 0;
				// length in seconds of each preview segment
				int subFrameCount = 3;
				// Set to false when the length is not a multiple of 3 seconds, so that the last
				// segment is shortened to the remainder.
				boolean addFrameCount = true;
				double frameRate = 0;
				try
				{
					grabber = new FFmpegFrameGrabber(inputFile);
					grabber.start();
					// getting key frames
					while (grabber.grabKeyFrame() != null)
					{
						// The first pass visits every key frame to count them, and records the
						// frame numbers at index 0 and index 3.
						if (keyFrameCounter == 0)
						{
							fileStart = grabber.getFrameNumber();
						}
						if (keyFrameCounter == 3)
						{
							firstKeyFrame = grabber.getFrameNumber();
						}
						keyFrameCounter++;
					}
					// With fewer than 5 key frames, for example 4, no preview clip is made.
					if (keyFrameCounter < 5)
					{
						NIPLJ.IPLog.ipLog.warning("Preview cannot be generated as key scene is not detected");
						iReturnValue = 7103;
					}

					if (iReturnValue == 7103)
					{
						// Rewinds after the key-frame pass, decodes frames in order, encodes the
						// first decoded image at or after fileStart as the JPEG, and returns 7103
						// without opening a recorder.
						grabber.restart();

						int lengthInFrames = grabber.getLengthInFrames();
						Java2DFrameConverter converter = new Java2DFrameConverter();
						for (int f = 0; f < lengthInFrames; f++)
						{
							BufferedImage bi = converter.convert(grabber.grabImage());
							if (bi != null)
							{
								// The first decoded image at or after fileStart becomes the
								// thumbnail.
								if (f >= fileStart)
								{
									getJpegByteData(bi, previewParameters, outputObj);
									if (bi != null)
									{
										bi.flush();
										bi = null;
									}
									// The early return still runs both finally blocks, which close
									// the grabber and free memory.
									return iReturnValue;
								}
							}
						}
					}

					// start frames of the preview segments, picked from evenly spaced key frames
					List<Integer> frameNumber = new ArrayList<>();
					int segmentCount;
					// Below 10 seconds the preview is one continuous run from firstKeyFrame;
					// otherwise it is split into segments of subFrameCount (3) seconds, each
					// starting at a chosen key frame.
					if (previewParameters.previewLengthInSeconds < 10)
					{
						segmentCount = 1;
					}
					else
					{
						grabber.restart();
						// For example, 14 seconds gives 14 / 3 = 4 with remainder 2, so there are
						// 5 segments and addFrameCount is false; 30 seconds gives exactly 10
						// segments.
						segmentCount = previewParameters.previewLengthInSeconds / subFrameCount;
						if (previewParameters.previewLengthInSeconds % subFrameCount != 0)
						{
							segmentCount++;
							addFrameCount = false;
						}
						int keyPosition = 0;
						// The first segment always starts at firstKeyFrame.
						frameNumber.add(firstKeyFrame);
						// Spacing between segment starts, counted in key frames; for example 40
						// key frames and 5 segments give (40 - 3) / 5 = 7, so key frames at
						// positions 7, 14, 21 and 28 after firstKeyFrame are added, for 5 starts
						// in all.
						midKeyFrame = (keyFrameCounter - subFrameCount) / segmentCount;
						// A spacing of 0 skips the loop, which would otherwise take a modulo by
						// zero, and leaves only the first start in the list.
						if(midKeyFrame!=0){	
						while (grabber.grabKeyFrame() != null)
						{
							if (keyPosition % midKeyFrame == 0 && grabber.getFrameNumber() > firstKeyFrame
									&& grabber.getFrameNumber() != 0)
							{
								frameNumber.add(grabber.getFrameNumber());
							}
							keyPosition++;
							// Stops scanning as soon as there is one start per segment.
							if (frameNumber.size() == segmentCount)
								break;
						}
					 }
					}

					// Rewinds again so that the frame loops below count from frame 0 of the file.
					grabber.restart();
					double width = grabber.getImageWidth();
					double height = grabber.getImageHeight();
					// The output uses the source's pixel size, and its frame rate is copied from
					// the source below.
					recorder = new FFmpegFrameRecorder(outputObj.outFile, (int) width, (int) height);

					frameRate = grabber.getFrameRate();
					recorder.setFrameRate(frameRate);
					if (previewParameters.outputVideoType == 11
							&& previewParameters.compressionForPreview == 2)
					{
						recorder.setFormat("mp4");
						recorder.setVideoCodec(27);	// H.264
					}
					else if(previewParameters.outputVideoType == 14 
								&& previewParameters.compressionForPreview == 3){
						
						recorder.setFormat("webm");
						recorder.setVideoCodec(139);	// VP8
					}
					else{
						throw new NGIMException(-7018);
					}
					int secondsToGrab = previewParameters.previewLengthInSeconds;
					// Last frame of the single run; for example firstKeyFrame 90 at 30 fps for 5
					// seconds gives 90 + 150 + 1 = 241.
					fileEnd = (int)(firstKeyFrame + (grabber.getFrameRate() * secondsToGrab)+1);
					double lengthInFrames = grabber.getLengthInFrames();
					Java2DFrameConverter converter = new Java2DFrameConverter();
					// The recorder must be started before any record call.
					recorder.start();
					if (segmentCount == 1)
					{
						for (int frame = 0; frame < lengthInFrames; frame++)
						{
							Frame videoFrame = grabber.grabImage();
							BufferedImage bi = converter.convert(videoFrame);
							if (bi != null)
							{
								// Records the frames from firstKeyFrame through fileEnd inclusive,
								// skipping frame 0; the JPEG is taken from the frame at
								// firstKeyFrame.
								if (frame >= firstKeyFrame && frame <= fileEnd && frame != 0)
								{
									recorder.record(videoFrame);
									if (frame == firstKeyFrame)
									{
										getJpegByteData(bi, previewParameters, outputObj);
									}
								}
								frameCount++;
							}
							// frameCount counts only decoded images, and the loop ends once it
							// reaches fileEnd.
							if (frameCount >= fileEnd)
							{
								frameCount = fileEnd;
								break;
							}
						}
					}

					if (segmentCount > 1)
					{
						int[] intArray = new int[frameNumber.size()];
						for (int index = 0; index < frameNumber.size(); index++)
						{
							intArray[index] = frameNumber.get(index);
						}
						// The segment loop starts at firstKeyFrame, and ArrayIndex points at the
						// next start to use.
						fileStart = firstKeyFrame;
						int ArrayIndex = 1;
						boolean isFirstPageCreated = true;
						for (int frame = 0; frame < lengthInFrames; frame++)
						{
							Frame videoFrame = grabber.grabImage();
							BufferedImage bi = converter.convert(videoFrame);
							if (bi != null)
							{
								// The end of the current segment is recomputed from its start; for
								// example a start of 90 at 30 fps for 3 seconds gives 180, so
								// frames 90 to 179 are recorded.
								fileEnd = (int) Math.round(fileStart + (frameRate * subFrameCount));
								if (frame >= fileStart && frame < fileEnd && frame != 0)
								{
									recorder.record(videoFrame);
									if (frame == fileStart && isFirstPageCreated)
									{
										// isFirstPageCreated makes sure only the first segment's
										// start frame becomes the JPEG.
										getJpegByteData(bi, previewParameters, outputObj);
										isFirstPageCreated = false;
									}
								}
								frameCount++;
								// When a segment ends, fileStart moves to intArray[ArrayIndex].
								// After the last start has been used no k matches, so fileStart
								// stays where it is and later frames fall outside the window.
								if (frameCount >= fileEnd)
								{
									for (int k = 0; k < intArray.length; k++)
									{
										if (ArrayIndex == k)
										{
											fileStart = intArray[k];
											ArrayIndex++;
											if (ArrayIndex == intArray.length && false == addFrameCount)
											{
												// When the last start is taken and the length was
												// not a multiple of 3, the final segment lasts only
												// the remainder; for example 14 seconds gives 14 % 3
												// = 2 seconds.
												subFrameCount = previewParameters.previewLengthInSeconds % subFrameCount;
											}
											break;
										}
									}
								}
							}
						}
					}

					// Stops and releases the recorder so the output file is finished before the
					// method returns.
					recorder.stop();
					recorder.release();
					recorder.close();
				}
				catch (Exception e)
				{
					// Errors during grabbing or recording are printed and passed on to the caller.
					e.printStackTrace();
					throw e;
				}
				finally
				{
					// Runs on success, on the 7103 early return, and on errors, releasing
					// whichever of the recorder and grabber was created.
					if (recorder != null)
					{

						recorder.stop();
						recorder.release();
						recorder.close();

					}

					if (grabber != null)
					{
						grabber.stop();
						grabber.release();
						grabber.close();
					}
				}

			}
			else
			{
				NIPLJ.IPLog.ipLog.warning("Unsupported File Format..");
				// Returns without opening a grabber; the finally block below still frees memory
				// and logs the timing.
				return -7014;
			}
		}
		catch (Exception e)
		{
			// Any error, including bad input, is logged and then thrown to the caller.
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (null != pageWiseImage)
			{
				pageWiseImage.flush();
				pageWiseImage = null;
			}

			// Non-null only if format detection threw before the stream was closed above.
			if (randomsource != null)
			{
				randomsource.getStream().close();
				randomsource = null;
			}

			if (finalImageIO != null)
			{
				finalImageIO.flush();
				finalImageIO.close();
				finalImageIO = null;
			}

			if (bytesImage != null)
			{
				for (int i = 0; i < bytesImage.length; i++)
				{
					if (bytesImage[i] != null)
					{
						File file = new File((String) bytesImage[i]);
						if (file.exists())
						{
							file.delete();
						}
					}
				}
			}
			// Runs on every exit path, including the early returns with 7103 and -7014.
			NIPLJ.freeMemory();
			NIPLJ.IPLog.ipLog.info(perfTime.getAPITime());
		}
		return iReturnValue;
	}

	/**
	 * Encodes the image as jpeg and stores the bytes in outputObj.firstPageByteData.
	 */
	private static void getJpegByteData(BufferedImage originalImage, PreviewDetails previewParameters,
			PreviewOutput outputObj) throws IOException
	{
		RandomOutputStream randomIOData = null;
		ByteArrayOutputStream finalImageIO = null;
		NG_BufferedImageOperations imageBufferObj = null;
		try
		{
			// The decoded BufferedImage is used directly as the image to encode.
			Image previwImg = originalImage;
			
			// conversion to 8 bit gray is only for a pixel depth of 24
				int iPixelDepth = 1;
			if (iPixelDepth == 24)
			{
				
				imageBufferObj.FillInImage((Image) previwImg, true);
				previwImg = NIPLJ.convertOneTo8bitGray(imageBufferObj);
			}
			// for converting in Jpeg
			
			finalImageIO = new ByteArrayOutputStream();
			// The encoder writes into this stream, and the bytes are read back through
			// getByteSource() up to getCurrentPosition().
			randomIOData = new RandomOutputStream((OutputStream) null);
			JpegEncodeParam jEncodeParam = null;
			// A failure to build the parameters is logged but not rethrown, and jEncodeParam stays
			// null.
			try
			{
				jEncodeParam = new JpegEncodeParam(previewParameters.qualityFactor, previewParameters.XDPI,
						previewParameters.YDPI);
			}
			catch (NGIMException e)
			{
				NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
			}
			JpegEncoder encoder = new JpegEncoder(previwImg, jEncodeParam, randomIOData);
			
			encoder.startProduction();
			int iLengthImage = randomIOData.getCurrentPosition();
			// Copies only the bytes that were written; for example a position of 5000 copies the
			// first 5000 bytes of the buffer.
			finalImageIO.write(randomIOData.getByteSource(), 0, iLengthImage);
			finalImageIO.close();
			// Overwrites any earlier thumbnail in outputObj, so the last successful call wins.
			outputObj.firstPageByteData = finalImageIO.toByteArray();
			if (previwImg != null)
			{
				previwImg.flush();
				previwImg = null;
			}
			
			if (randomIOData != null)
			{
				randomIOData.close();
				randomIOData = null;
			}
			if (finalImageIO != null)
			{
				finalImageIO.flush();
				finalImageIO = null;
			}
			if (imageBufferObj != null)
			{
				try
				{
					imageBufferObj.finalize();
					imageBufferObj = null;
				}
				catch (Throwable e)
				{
					NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					imageBufferObj = null;
				}
				finally
				{
					imageBufferObj = null;
				}
			}
			NIPLJ.freeMemory();
		}
		catch (Exception e)
		{
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		}
		finally
		{
			// Only closes randomIOData if the try block did not reach its own close, since that
			// close sets it to null.
			if (randomIOData != null)
			{
				randomIOData.close();
				randomIOData = null;
			}
			if (finalImageIO != null)
			{
				finalImageIO.flush();
				finalImageIO = null;
			}
			if (imageBufferObj != null)
			{
				try
				{
					imageBufferObj.finalize();
					imageBufferObj = null;
				}
				catch (Throwable e)
				{
					NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					imageBufferObj = null;
				}
				finally
				{
					imageBufferObj = null;
				}
			}
		}
	}

	/**
	 * Returns the metadata information for the particular video.
     *
     * @param inputFile   File for which Metadata required.
     * @return containing metadata information.
     * @throws IOException, NGIMException
     */
	public static Map<String, Object> getMetaDataVideoAudio(String inputFile) throws IOException, NGIMException
	{
		NIPLJ.IPLog.ipLog.info("inputFile=" + inputFile);
		// As in generateVideoPreview, a null or whitespace-only path fails with -7055.
		if (null == inputFile || 0 == inputFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("inputFile cannot be null or empty");
			throw new NGIMException(-7055,
					"\"inputFile\" cannot be null or empty.");
		}

		Map<String, Object> metadata = new HashMap<>();
		String fileFormatName = null;
		// Opened only to detect the format code, and closed straight after the detection.
		RandomInputStreamSource inputStream = new RandomInputStreamSource(inputFile);
		int fileFormatExtension = NIPLJ.getFileFormat(inputStream);
		
		// Free Input Data stream
		if (null != inputStream)
		{
			inputStream.getStream().close();
			inputStream = null;
		}
		
		// Maps codes 10 to 22 to names; for example 20 gives "MP3_FORMAT", and any other code
		// leaves the name null, which is still stored under "fileFormat".
		if(fileFormatExtension == 10)
		{
			fileFormatName = "FLV_FORMAT";
		}
		else if(fileFormatExtension == 11)
		{
			fileFormatName = "MP4_FORMAT";
		}
		else if(fileFormatExtension == 12)
		{
			fileFormatName = "GP3_FORMAT";
		}
		else if(fileFormatExtension == 13)
		{
			fileFormatName = "WMV_FORMAT";
		}
		else if(fileFormatExtension == 14)
		{
			fileFormatName = "WEBM_FORMAT";
		}
		else if(fileFormatExtension == 15)
		{
			fileFormatName = "VOB_FORMAT";
		}
		else if(fileFormatExtension == 16)
		{
			fileFormatName = "MOV_FORMAT";
		}
		else if(fileFormatExtension == 17)
		{
			fileFormatName = "RM_FORMAT";
		}
		else if(fileFormatExtension == 18)
		{
			fileFormatName = "M4V_FORMAT";
		}
		else if(fileFormatExtension == 19)
		{
			fileFormatName = "AVI_FORMAT";
		}
		else if(fileFormatExtension == 20)
		{
			fileFormatName = "MP3_FORMAT";
		}
		else if(fileFormatExtension == 21)
		{
			fileFormatName = "SWF_FORMAT";
		}
		else if(fileFormatExtension == 22)
		{
			fileFormatName = "OPUS_FORMAT";
		}

		FFmpegFrameGrabber mediaReader = new FFmpegFrameGrabber(inputFile);
		try
		{
			// The grabber has to be started before its stream properties can be read.
			mediaReader.start();
			{
				metadata.put("aspectRatio", mediaReader.getAspectRatio());
				metadata.put("audioBitrate", mediaReader.getAudioBitrate());
				metadata.put("audioChannels", mediaReader.getAudioChannels());
				metadata.put("audioCodec", mediaReader.getAudioCodec());
				metadata.put("audioCodecName", mediaReader.getAudioCodecName());
				metadata.put("audioFrameRate", mediaReader.getAudioFrameRate());
				// Metadata entries go into the same map, so an entry with the same key as an
				// earlier put replaces it, and any put that comes later replaces it in turn.
				Map<String, String> audioMeta = mediaReader.getAudioMetadata();
				for (Map.Entry<String, String> entry : audioMeta.entrySet())
				{
					metadata.put(entry.getKey(), entry.getValue());
				}

				metadata.put("audioStream", mediaReader.getAudioStream());
				metadata.put("bitsPerPixel", mediaReader.getBitsPerPixel());
				metadata.put("delayedFrame", mediaReader.getDelayedFrame());
				metadata.put("delayedTime", mediaReader.getDelayedTime());
				metadata.put("fileFormat", fileFormatName);
				metadata.put("frameNumber", mediaReader.getFrameNumber());
				metadata.put("frameRate", mediaReader.getFrameRate());
				metadata.put("gamma", mediaReader.getGamma());
				metadata.put("imageHeight", mediaReader.getImageHeight());
				metadata.put("imageMode", mediaReader.getImageMode());
				metadata.put("imageScalingFlags", mediaReader.getImageScalingFlags());
				metadata.put("imageWidth", mediaReader.getImageWidth());
				metadata.put("lengthInAudioFrames", mediaReader.getLengthInAudioFrames());
				metadata.put("totalVideoFrames", mediaReader.getLengthInFrames());
				// Length in microseconds divided down to whole seconds, truncating; for example
				// 12,500,000 gives 12.
				metadata.put("videoLengthInSeconds", mediaReader.getLengthInTime()/1_000_000);
				metadata.put("lengthInVideoFrames", mediaReader.getLengthInVideoFrames());
				metadata.put("maxDelay", mediaReader.getMaxDelay());
				Map<String, String> metaData = mediaReader.getMetadata();
				for (Map.Entry<String, String> entry : metaData.entrySet())
				{
					metadata.put(entry.getKey(), entry.getValue());
				}

				metadata.put("numBuffers", mediaReader.getNumBuffers());
				metadata.put("pixelFormat", mediaReader.getPixelFormat());
				metadata.put("sampleFormat", mediaReader.getSampleFormat());
				metadata.put("sampleRate", mediaReader.getSampleRate());
				metadata.put("sensorPattern", mediaReader.getSensorPattern());
				metadata.put("timeout", mediaReader.getTimeout());
				metadata.put("timeStamp", mediaReader.getTimestamp());
				metadata.put("videoBitrate", mediaReader.getVideoBitrate());
				metadata.put("videoCodec", mediaReader.getVideoCodec());
				
				// Codec ids 27 and 139 get fixed names; any other codec takes the library's own
				// codec name.
				if(mediaReader.getVideoCodec() == 27){
					metadata.put("videoCodecName","H264");
				}
					else if(mediaReader.getVideoCodec() == 139){
						
						metadata.put("videoCodecName","VP8");
					}
					else{
						metadata.put("videoCodecName", mediaReader.getVideoCodecName());
					}
				
				metadata.put("videoFrameRate", mediaReader.getVideoFrameRate());
				Map<String, String> videoMeta = mediaReader.getVideoMetadata();
				for (Map.Entry<String, String> entry : videoMeta.entrySet())
				{
					metadata.put(entry.getKey(), entry.getValue());
				}

				metadata.put("videoStream", mediaReader.getVideoStream());
			}
			mediaReader.stop();
			mediaReader.release();
			mediaReader.close();
		}
		catch (FrameGrabber.Exception e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block also runs stop, release and close, whether the try block finished
			// or failed.
			if (null != mediaReader)
			{
				mediaReader.stop();
				mediaReader.release();
				mediaReader.close();
			}
			if (null != inputStream)
			{
				inputStream.getStream().close();
				inputStream = null;
			}
		}

		return metadata;
	}
}
