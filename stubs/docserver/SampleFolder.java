package docserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Fills a folder for the document server: a three-page fax TIFF with an annotation file for
 * its first page, a JPEG, a BMP and, in stamps/, the image of the image stamp. Usage: java docserver.SampleFolder FOLDER
 */
public class SampleFolder
{
	public static void main(String[] args) throws IOException
	{
		File folder = new File(args[0]);
		new File(folder, "annotations").mkdirs();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		File tiff = new File(folder, "letter.tif");
		tiff.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff))
		{
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType("CCITT T.6");
			writer.prepareWriteSequence(null);
			for (int page = 1; page <= 3; page++)
				writer.writeToSequence(new IIOImage(page(page, BufferedImage.TYPE_BYTE_BINARY, "Letter"), null, null), param);
			writer.endWriteSequence();
		}
		ImageIO.write(page(1, BufferedImage.TYPE_INT_RGB, "Photo"), "jpg", new File(folder, "photo.jpg"));
		ImageIO.write(page(1, BufferedImage.TYPE_INT_RGB, "Invoice"), "bmp", new File(folder, "invoice.bmp"));
		new File(folder, "stamps").mkdirs();
		BufferedImage stamp = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = stamp.createGraphics();
		g.setColor(new Color(0, 150, 0));
		g.fillRect(0, 0, 200, 80);
		g.setColor(Color.white);
		g.setFont(new Font("SansSerif", Font.BOLD, 30));
		g.drawString("APPROVED", 18, 52);
		ImageIO.write(stamp, "bmp", new File(folder, "stamps/approved.bmp"));
		Files.write(new File(folder, "annotations/letter.tif.1").toPath(), ("[NG_Annotations]\n[Group]\nName=Review\nIndex=1\nRights=VM\n"
			+ "[Rectangle]\nX1=100\nY1=300\nX2=700\nY2=420\nColor=16711680\nTimeOrder=1\nUserID=sample\nDate=2024-01-02 10:00:00\nRights=VM\nThickness=4\nFilled=0\nFillColor=0\n"
			+ "[HighLight]\nX1=100\nY1=150\nX2=700\nY2=230\nColor=16776960\nTimeOrder=2\nUserID=sample\nDate=2024-01-02 10:01:00\nRights=VM\n").getBytes("UTF-8"));
	}

	/** A letter-like page of 850 x 1100 pixels (100 dpi) saying its name and number. */
	static BufferedImage page(int number, int type, String name)
	{
		BufferedImage image = new BufferedImage(850, 1100, type);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 850, 1100);
		g.setColor(type == BufferedImage.TYPE_BYTE_BINARY ? Color.black : new Color(30, 60, 150));
		g.setFont(new Font("Serif", Font.BOLD, 72));
		g.drawString(name + " - page " + number, 100, 210);
		g.setFont(new Font("Serif", Font.PLAIN, 28));
		for (int line = 0; line < 18; line++)
			g.drawString("Line " + (line + 1) + " of the sample text on page " + number + ".", 100, 380 + line * 40);
		g.drawRect(50, 50, 750, 1000);
		g.dispose();
		return image;
	}
}
