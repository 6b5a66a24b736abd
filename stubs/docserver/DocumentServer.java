package docserver;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the document server the viewer talks to: serves one folder over HTTP on
 * 127.0.0.1, on the port given. The request names the file: the path, and with docname=NAME
 * the file NAME in the path's folder.
 * <ul>
 * <li>GET of a file returns it; with pageno=N the file NAME.N (one annotation file per page).</li>
 * <li>GET with thumbnail=N returns page N of the document (as BMP); on a folder without docname
 * the first page of the N-th document of the folder's listing.</li>
 * <li>GET of a folder returns its listing of documents as the viewer's thumbnail INI.</li>
 * <li>POST stores the request body at the file the request names (annotations being saved).</li>
 * </ul>
 * Usage: java docserver.DocumentServer PORT FOLDER
 */
public class DocumentServer
{
	static final String DOCUMENTS = ".*\\.(tif|tiff|bmp|jpg|jpeg|gif|pcx|dcx)";
	File root;

	public DocumentServer(File root)
	{
		this.root = root;
	}

	public static HttpServer start(int port, File folder) throws IOException
	{
		final DocumentServer server = new DocumentServer(folder);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> server.handle(exchange));
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + args[0] + "/");
	}

	void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
			if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()))
			{
				send(exchange, 403, new byte[0], "text/plain");
				return;
			}
			if (query.containsKey("docname"))
				file = new File(file.isDirectory() ? file : file.getParentFile(), query.get("docname"));
			if (query.containsKey("pageno") && !query.containsKey("thumbnail"))
				file = new File(file.getPath() + "." + query.get("pageno"));
			if (exchange.getRequestMethod().equals("POST"))
			{
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
				send(exchange, 200, new byte[0], "text/plain");
			}
			else if (query.containsKey("thumbnail"))
			{
				int n = Integer.parseInt(query.get("thumbnail"));
				if (file.isDirectory())
					send(exchange, 200, page(documents(file)[n - 1], 1), "image/bmp");
				else
					send(exchange, 200, page(file, n), "image/bmp");
			}
			else if (file.isDirectory())
				send(exchange, 200, listing(file).getBytes("UTF-8"), "text/plain");
			else if (file.isFile())
				send(exchange, 200, Files.readAllBytes(file.toPath()), file.getName().endsWith(".jnlp") ? "application/x-java-jnlp-file" : "application/octet-stream");
			else
				send(exchange, 404, new byte[0], "text/plain");
		}
		catch (Exception e)
		{
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
	}

	static Map<String, String> parseQuery(String raw) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return query;
	}

	static File[] documents(File folder)
	{
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(DOCUMENTS));
		Arrays.sort(files);
		return files;
	}

	/** The thumbnail INI: one block per document, numbered from 1 in name order. */
	static String listing(File folder) throws IOException
	{
		StringBuilder ini = new StringBuilder("[ThumbNails]\r\n");
		File[] files = documents(folder);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			ini.append("ThumbNail No=").append(i + 1).append("\r\n")
				.append("DocumentName=").append(name).append("\r\n")
				.append("Owner=").append(Files.getOwner(files[i].toPath()).getName()).append("\r\n")
				.append("PageNo=").append(pageCount(files[i])).append("\r\n")
				.append("Size=").append(files[i].length()).append("\r\n")
				.append("Type=").append(name.substring(name.lastIndexOf('.') + 1)).append("\r\n")
				.append("Modified On=").append(format.format(new Date(files[i].lastModified()))).append("\r\n");
		}
		return ini.toString();
	}

	/** The document's page count, read by the product's own decoding; 1 for single-page formats. */
	static int pageCount(File file) throws IOException
	{
		RandomInputStreamSource source = new RandomInputStreamSource(file.getPath());
		try
		{
			return Math.max(1, NIPLJ.getPageCount(source));
		}
		catch (Exception e)
		{
			return 1;
		}
		finally
		{
			source.getStream().close();
		}
	}

	/** Page n (from 1) of the document as a BMP, converted by the product's own decoding. */
	static byte[] page(File file, int n) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NIPLJ.convert(file.getPath(), out, new DecodeParam(n, 0), new BmpEncodeParam());
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
