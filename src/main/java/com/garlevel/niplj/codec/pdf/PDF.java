package com.garlevel.niplj.codec.pdf;

import com.garlevel.annotations.NG_Annotations;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CertificateInfo;
import com.itextpdf.text.pdf.security.CertificateVerification;
import com.itextpdf.text.pdf.security.OCSPVerifier;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.SignaturePermissions;
import com.itextpdf.text.pdf.security.VerificationOK;

import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One PDF document opened for reading or for editing (iText 5). An edited document is written
 * back where it came from, the file or the caller's buffer, when it is closed; a second close
 * does nothing. A password of null or "null" means none.
 */
public class PDF
{
	private PdfReader m_Reader				= null;
	private PdfStamper m_Stamper			= null;
	private ByteArrayOutputStream m_Edited	= null;
	private String m_sFile					= null;
	private ByteArrayOutputStream m_Buffer	= null;
	private boolean m_bClosed				= false;

	private PDF(PdfReader reader)
	{
		m_Reader = reader;
	}

	private static byte[] password(String sPassword)
	{
		return (null == sPassword || sPassword.equals("null")) ? null : sPassword.getBytes();
	}

	public static PDF getPDFInReadMode(String sFile, String sPassword) throws IOException
	{
		return new PDF(new PdfReader(sFile, password(sPassword)));
	}

	public static PDF getPDFInReadMode(byte[] pbData, String sPassword) throws IOException
	{
		return new PDF(new PdfReader(pbData, password(sPassword)));
	}

	/** The file is read into memory, so it can be rewritten on close. */
	public static PDF getPDFInEditMode(String sFile, String sPassword) throws IOException, DocumentException
	{
		PDF pdf = edit(Files.readAllBytes(new File(sFile).toPath()), sPassword);
		pdf.m_sFile = sFile;
		return pdf;
	}

	/** On close the edited document replaces the contents of buffer. */
	public static PDF getPDFInEditMode(ByteArrayOutputStream buffer, String sPassword) throws IOException, DocumentException
	{
		PDF pdf = edit(buffer.toByteArray(), sPassword);
		pdf.m_Buffer = buffer;
		return pdf;
	}

	private static PDF edit(byte[] pbData, String sPassword) throws IOException, DocumentException
	{
		PDF pdf = new PDF(new PdfReader(pbData, password(sPassword)));
		pdf.m_Edited = new ByteArrayOutputStream();
		pdf.m_Stamper = new PdfStamper(pdf.m_Reader, pdf.m_Edited);
		return pdf;
	}

	public int getNumberOfPages()
	{
		return m_Reader.getNumberOfPages();
	}

	/** Writes page iPage as a one-page PDF to out. */
	public void extractPage(int iPage, OutputStream out) throws DocumentException, IOException
	{
		Document document = new Document();
		PdfCopy copy = new PdfCopy(document, out);
		document.open();
		copy.addPage(copy.getImportedPage(m_Reader, iPage));
		document.close();
	}

	/**
	 * Draws the annotations of an annotation file (header line included) over page iPage of a
	 * document in edit mode. Coordinates are pixels of the page shown at 96 dpi, so the drawing
	 * is scaled by 72/96 onto the page (its displayed orientation, y from the top). Returns 1.
	 */
	public int burnAnnotation(BufferedReader iniFile, int iPage) throws IOException
	{
		NG_Annotations annotations = new NG_Annotations(iniFile, null, null, true, null, null);
		annotations.decodeForImageBurning(false);
		if (annotations.getAnnotationGroupNames() == null)
			return 1;

		Rectangle pageSize	= m_Reader.getPageSizeWithRotation(iPage);
		int iWidth			= (int) (pageSize.getWidth() * 96 / 72);
		int iHeight			= (int) (pageSize.getHeight() * 96 / 72);
		Graphics2D g		= m_Stamper.getOverContent(iPage).createGraphics(pageSize.getWidth(), pageSize.getHeight());
		g.scale(72 / 96.0, 72 / 96.0);
		annotations.setAnnotationsAttributes(1.0, 1.0, iWidth, iHeight, 1.0f, iWidth, iHeight);
		annotations.drawAnnotations(g, 1.0, 1.0, iWidth, iHeight, 1.0f);
		g.dispose();
		return 1;
	}

	/**
	 * The details of every signature. With bVerifyCertificates the signing chain is also checked
	 * against the JDK's trusted certificates and against an OCSP response held in the signature,
	 * and the certificate's validity is told for today instead of for the time of signing.
	 */
	public List<DigitalSignatureDetails> getDigitalSignatureDetails(boolean bVerifyCertificates) throws GeneralSecurityException, IOException
	{
		List<DigitalSignatureDetails> list	= new ArrayList<DigitalSignatureDetails>();
		AcroFields fields					= m_Reader.getAcroFields();
		SignaturePermissions permissions	= null;
		KeyStore keyStore					= null;
		if (bVerifyCertificates)
		{
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts");
			keyStore.load(in, null);
			in.close();
		}
		for (String sName : fields.getSignatureNames())
		{
			DigitalSignatureDetails details = new DigitalSignatureDetails();
			details.setSignatureCoversWholeDocument(fields.signatureCoversWholeDocument(sName));
			details.setRevision(fields.getRevision(sName));
			details.setTotalRevisions(fields.getTotalRevisions());
			List<AcroFields.FieldPosition> positions = fields.getFieldPositions(sName);
			if (positions != null && !positions.isEmpty())
			{
				Rectangle position = positions.get(0).position;
				details.setPage(positions.get(0).page);
				details.setLeft(position.getLeft());
				details.setRight(position.getRight());
				details.setTop(position.getTop());
				details.setBottom(position.getBottom());
				details.setWidth(position.getWidth());
				details.setHeight(position.getHeight());
			}

			PdfPKCS7 pkcs7 = fields.verifySignature(sName);
			details.setVerifyIntegrity(pkcs7.verify());
			details.setSignDate(pkcs7.getSignDate());
			details.setHashAlgorithm(pkcs7.getHashAlgorithm());
			details.setEncryptionAlgorithm(pkcs7.getEncryptionAlgorithm());
			details.setFilterSubtype(pkcs7.getFilterSubtype());
			details.setReason(pkcs7.getReason());
			X509Certificate cert = pkcs7.getSigningCertificate();
			details.setSignerName(CertificateInfo.getSubjectFields(cert).getField("CN"));
			details.setIssuerDN(cert.getIssuerDN());
			details.setSubjectDN(cert.getSubjectDN());
			details.setValidNotBefore(cert.getNotBefore());
			details.setValidNotAfter(cert.getNotAfter());
			details.setValidity(validity(cert, bVerifyCertificates ? null : pkcs7.getSignDate().getTime()));
			if (pkcs7.getTimeStampDate() != null)
			{
				details.setTimeStampDate(pkcs7.getTimeStampDate().getTime());
				details.setVerifyTimestampImprint(pkcs7.verifyTimestampImprint());
				details.setTimeStampInfo(pkcs7.getTimeStampToken().getTimeStampInfo().getTsa());
			}

			PdfDictionary signature = fields.getSignatureDictionary(sName);
			details.setContact(signature.getAsString(PdfName.CONTACTINFO));
			permissions = new SignaturePermissions(signature, permissions);
			details.setFillInAllowed(permissions.isFillInAllowed());
			details.setAnnotationsAllowed(permissions.isAnnotationsAllowed());
			details.setCertification(permissions.isCertification());
			details.setFieldLocks(permissions.getFieldLocks());

			if (bVerifyCertificates)
			{
				details.setVerifyCertificate(CertificateVerification.verifyCertificates(pkcs7.getSignCertificateChain(), keyStore, pkcs7.getSignDate()));
				details.setVerifyCertificateAgainstKeyStore(details.getVerifyCertificate().isEmpty());
				OCSPVerifier ocspVerifier = new OCSPVerifier(null, pkcs7.getOcsp() == null ? null : Collections.singletonList(pkcs7.getOcsp()));
				ocspVerifier.setOnlineCheckingAllowed(false);
				java.security.cert.Certificate[] chain = pkcs7.getSignCertificateChain();
				List<VerificationOK> verified = ocspVerifier.verify(cert, chain.length > 1 ? (X509Certificate) chain[1] : null, pkcs7.getSignDate().getTime());
				if (!verified.isEmpty())
					details.setOcspVerifier(verified.get(0));
			}
			list.add(details);
		}
		return list;
	}

	/** Validity of cert at date, or today when date is null. */
	private static DigitalSignatureDetails.checkValidity validity(X509Certificate cert, Date date)
	{
		try
		{
			if (date == null)
				cert.checkValidity();
			else
				cert.checkValidity(date);
			return date == null ? DigitalSignatureDetails.checkValidity.The_certificate_is_still_valid : DigitalSignatureDetails.checkValidity.The_certificate_was_valid_at_the_time_of_signing;
		}
		catch (CertificateExpiredException e)
		{
			return date == null ? DigitalSignatureDetails.checkValidity.The_certificate_has_expired : DigitalSignatureDetails.checkValidity.The_certificate_was_expired_at_the_time_of_signing;
		}
		catch (CertificateNotYetValidException e)
		{
			return date == null ? DigitalSignatureDetails.checkValidity.The_certificate_is_not_valid_yet : DigitalSignatureDetails.checkValidity.The_certificate_was_not_valid_yet_at_the_time_of_signing;
		}
	}

	/** Closes the document; in edit mode the edited PDF goes back to its file or buffer first. */
	public void close() throws IOException, DocumentException
	{
		if (m_bClosed)
			return;
		m_bClosed = true;
		if (m_Stamper != null)
		{
			m_Stamper.close();
			if (m_Buffer != null)
			{
				m_Buffer.reset();
				m_Edited.writeTo(m_Buffer);
			}
			else
			{
				FileOutputStream out = new FileOutputStream(m_sFile);
				m_Edited.writeTo(out);
				out.close();
			}
		}
		m_Reader.close();
	}
}
