package com.garlevel.niplj.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.io.RandomInputStreamSource;

class GenerateVideoPreviewTest
{
	@TempDir
	Path dir;

	/** Frame n: grey level 2n mod 256 on the left half, white on the right; a key frame every gop frames (25 fps, 64x48). */
	File video(String name, String format, int codec, int frames, int gop) throws Exception
	{
		// Frame n is grey 2n mod 256, so frame 30 is 60 and frame 0 is 0, the values the tests
		// check.
		File f = dir.resolve(name).toFile();
		FFmpegFrameRecorder rec = new FFmpegFrameRecorder(f, 64, 48);
		rec.setFormat(format);
		rec.setVideoCodec(codec);
		rec.setFrameRate(25);
		rec.setGopSize(gop);
		rec.setVideoBitrate(400000);
		rec.start();
		Java2DFrameConverter conv = new Java2DFrameConverter();
		for (int n = 0; n < frames; n++)
		{
			BufferedImage bi = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = bi.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 64, 48);
			g.setColor(new Color(2 * n % 256, 2 * n % 256, 2 * n % 256));
			g.fillRect(0, 0, 32, 48);
			g.dispose();
			rec.record(conv.convert(bi));
		}
		rec.stop();
		rec.release();
		return f;
	}

	static int frames(File f) throws Exception
	{
		// grabImage counts video frames only.
		try (FFmpegFrameGrabber g = new FFmpegFrameGrabber(f))
		{
			g.start();
			int n = 0;
			while (g.grabImage() != null)
				n++;
			g.stop();
			return n;
		}
	}

	static int format(File f) throws Exception
	{
		RandomInputStreamSource s = new RandomInputStreamSource(f.getPath());
		int r = NIPLJ.getFileFormat(s);
		s.getStream().close();
		return r;
	}

	/** MP4/H.264 in, 3 s preview: frames 30 (the 4th key frame) to 105; the JPEG shows frame 30. */
	@Test
	void mp4PreviewOfThreeSeconds() throws Exception
	{
		// 150 frames at 25 fps make 6 s, with a key frame every 10 frames.
		File in = video("in.mp4", "mp4", 27, 150, 10);
		// The same format code must come back for the preview output.
		assertEquals(11, format(in));
		PreviewOutput out = new PreviewOutput();
		out.outFile = dir.resolve("out.mp4").toString();
		// With null details the defaults apply, which here give a 3 s preview.
		assertEquals(1, GenerateVideoPreview.generateVideoPreview(in.getPath(), null, out));
		File o = new File(out.outFile);
		assertEquals(11, format(o));
		// 3 s at 25 fps from frame 30 to 105 inclusive: 105 - 30 + 1 = 76.
		assertEquals(76, frames(o));
		BufferedImage first = ImageIO.read(new ByteArrayInputStream(out.firstPageByteData));
		assertEquals(64, first.getWidth());
		// Frame 30 is grey 60, within 6 for lossy coding, and the right half stays white.
		assertEquals(60, first.getRGB(5, 20) & 0xFF, 6);
		assertEquals(255, first.getRGB(50, 20) & 0xFF, 6);
		Map<String, Object> meta = GenerateVideoPreview.getMetaDataVideoAudio(o.getPath());
		assertEquals("MP4_FORMAT", meta.get("fileFormat"));
		assertEquals("H264", meta.get("videoCodecName"));
		assertEquals(48, meta.get("imageHeight"));
	}

	/** WEBM/VP8 preview of 10 s in 3-s segments from spread key frames; a short video gives only the thumbnail (7103). */
	@Test
	void webmSegmentsAndThumbnailOnly() throws Exception
	{
		// 500 frames at 25 fps make 20 s, with a key frame every 25 frames.
		File in = video("in.webm", "webm", 139, 500, 25);
		assertEquals(14, format(in));
		PreviewDetails d = new PreviewDetails();
		d.outputVideoType = 14;
		d.previewLengthInSeconds = 10;
		PreviewOutput out = new PreviewOutput();
		out.outFile = dir.resolve("out.webm").toString();
		assertEquals(1, GenerateVideoPreview.generateVideoPreview(in.getPath(), d, out));
		File o = new File(out.outFile);
		assertEquals(14, format(o));
		Map<String, Object> meta = GenerateVideoPreview.getMetaDataVideoAudio(o.getPath());
		assertEquals("WEBM_FORMAT", meta.get("fileFormat"));
		assertEquals("VP8", meta.get("videoCodecName"));
		// starts 75 (4th key frame), 100, 200, 300 (every 4th key frame), the last one 1 s long; read
		// in one pass, the overlapping first two give frames 75-174, then 200-274 and 300-324
		assertEquals(200, frames(o));

		// 30 frames make 1.2 s, shorter than the default preview.
		File shortIn = video("short.mp4", "mp4", 27, 30, 10);
		PreviewOutput thumb = new PreviewOutput();
		thumb.outFile = dir.resolve("none.mp4").toString();
		assertEquals(7103, GenerateVideoPreview.generateVideoPreview(shortIn.getPath(), null, thumb));
		// With 7103 no output file is written, and only the thumbnail is filled in.
		assertTrue(!new File(thumb.outFile).exists());
		BufferedImage first = ImageIO.read(new ByteArrayInputStream(thumb.firstPageByteData));
		// The thumbnail shows frame 0, which is black.
		assertEquals(0, first.getRGB(5, 20) & 0xFF, 6);
	}
}
