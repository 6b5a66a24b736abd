package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FileFormatTest
{
	static int format(String signature) throws Exception
	{
		byte[] data = new byte[64];
		byte[] sig = signature.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(sig, 0, data, 0, sig.length);
		return NIPLJ.getFileFormat(new ByteArrayInputStream(data));
	}

	@Test
	void signaturesGiveTheCodesCallersBranchOn() throws Exception
	{
		assertEquals(NIPLJ.TIFF_FORMAT, format("II*\0"));
		assertEquals(NIPLJ.DCX_FORMAT, format("\u00b1\u0068\u00de\u003a\u0004\u0010\0\0"));
		assertEquals(8, format("\u0097JB2\r\n\u001a\n"));
		assertEquals(9, format("%PDF-1.4"));
		assertEquals(10, format("FLV\u0001"));
		assertEquals(11, format("\0\0\0\u0020ftypisom"));
		assertEquals(12, format("\0\0\0\u0018ftyp3gp4"));
		assertEquals(13, format("\u0030\u0026\u00b2\u0075\u008e\u0066\u00cf\u0011"));
		assertEquals(14, format("\u001a\u0045\u00df\u00a3"));
		assertEquals(15, format("\0\0\u0001\u00ba"));
		assertEquals(16, format("\0\0\0\u0014ftypqt  "));
		assertEquals(17, format(".RMF"));
		assertEquals(18, format("\0\0\0\u001cftypM4V "));
		assertEquals(19, format("RIFF\u0010\0\0\0AVI LIST"));
		assertEquals(NIPLJ.UNKNOWN_FORMAT, format("RIFF\u0010\0\0\0WAVEfmt "));
		assertEquals(20, format("ID3\u0003"));
		assertEquals(21, format("CWS\u0009"));
		assertEquals(22, format("OggS\0\u0002" + "\0".repeat(22) + "OpusHead"));
		assertEquals(NIPLJ.UNKNOWN_FORMAT, format("OggS\0\u0002" + "\0".repeat(22) + "vorbis\0\0"));
	}
}
