/*
 * Holds the results read from one PDF signature so callers can inspect them: revision counts,
 * placement on the page, permissions, algorithms, certificate dates and names, timestamp data,
 * verification outcomes and a validity verdict. Every field starts at zero, false or null and
 * changes only through a setter. All setters except setWidth and setHeight are package-private, so
 * code outside this package can read the object but can change only its size. Getters hand back
 * the stored references themselves.
 */
package com.garlevel.niplj.codec.pdf;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.security.SignaturePermissions;
import com.itextpdf.text.pdf.security.VerificationException;
import com.itextpdf.text.pdf.security.VerificationOK;

import java.security.Principal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.GeneralName;

public class DigitalSignatureDetails
{
	/**
	 * Both revision counters stay 0 until code in this package sets them, and nothing here checks
	 * that revision stays within totalRevisions.
	 */
	private int revision=0;
	private int totalRevisions=0;
	/**
	 * Page stays 0 until set, so this field alone cannot tell an unset page from a real value of
	 * 0.
	 */
	private int Page=0;
	/**
	 * Left, Right, Top and Bottom are stored apart from Width and Height and no setter derives one
	 * from the others; setting Left 10 and Right 110 leaves Width at 0 until setWidth(100) is also
	 * called.
	 */
	private float Left=0;
	private float Right=0;
	private float Top=0;
	private float Bottom=0;
	private float Width=0;
	private float Height=0;
	private boolean signatureCoversWholeDocument=false;
	private boolean verifyIntegrity=false;
	private boolean fillInAllowed=false;
	private boolean annotationsAllowed=false;
	private boolean Certification=false;
	private boolean verifyTimestampImprint=false;
	private boolean verifyCertificateAgainstKeyStore=false;
	/**
	 * signDate is a Calendar while the certificate and timestamp dates are Date objects, so
	 * comparing them needs getTime() on the calendar.
	 */
	private java.util.Calendar signDate=null;
	private Date validNotBefore=null;
	private Date TimeStampDate=null;
	private Date validNotAfter=null;
	private String hashAlgorithm=null;
	private String encryptionAlgorithm=null;
	private String reason=null;
	private String signerName=null;
	private com.itextpdf.text.pdf.security.VerificationOK ocspVerifier=null;
	/**
	 * A null list means the value was never set, which differs from an empty list that was set.
	 */
	private List<VerificationException> verifyCertificate=null;
	private PdfName filterSubtype=null;
	private Principal issuerDN=null;
	private Principal subjectDN=null;
	private PdfString contact=null;
	private List<SignaturePermissions.FieldLock> FieldLocks=null;
	private GeneralName TimeStampInfo=null;
	/**
	 * Stays null until setValidity is called, so callers must handle null as well as the seven
	 * enum values.
	 */
	private checkValidity validity=null;
	
	/**
	 * Three constants describe the certificate at signing time, three describe it now, and the
	 * last reports that validity could not be checked.
	 */
	public enum checkValidity
	{
		The_certificate_was_valid_at_the_time_of_signing,
		The_certificate_was_expired_at_the_time_of_signing,
		The_certificate_was_not_valid_yet_at_the_time_of_signing,
		The_certificate_is_still_valid,
		The_certificate_has_expired,
		The_certificate_is_not_valid_yet,
		The_certificate_validity_cannot_check
	};
	
	public float getWidth() {
		return Width;
	}
	
	/**
	 * Public, unlike the other setters; the value is stored as given with no check for negative
	 * sizes.
	 */
	public void setWidth(float width) {
		Width = width;
	}
	
	public float getHeight() {
		return Height;
	}
	
	public void setHeight(float height) {
		Height = height;
	}

	public String getSignerName() {
		return signerName;
	}

	void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public Date getValidNotBefore() {
		return validNotBefore;
	}

	void setValidNotBefore(Date validNotBefore) {
		this.validNotBefore = validNotBefore;
	}

	public Date getValidNotAfter() {
		return validNotAfter;
	}

	void setValidNotAfter(Date validNotAfter) {
		this.validNotAfter = validNotAfter;
	}
	
	public String getReason() {
		return reason;
	}

	void setReason(String reason) {
		this.reason = reason;
	}

	public Principal getIssuerDN() {
		return issuerDN;
	}

	void setIssuerDN(Principal issuerDN) {
		this.issuerDN = issuerDN;
	}

	public Principal getSubjectDN() {
		return subjectDN;
	}

	void setSubjectDN(Principal subjectDN) {
		this.subjectDN = subjectDN;
	}
	
	public PdfString getContact() {
		return contact;
	}

	void setContact(PdfString contact) {
		this.contact = contact;
	}

	public boolean isFillInAllowed() {
		return fillInAllowed;
	}

	void setFillInAllowed(boolean fillInAllowed) {
		this.fillInAllowed = fillInAllowed;
	}

	public boolean isAnnotationsAllowed() {
		return annotationsAllowed;
	}

	void setAnnotationsAllowed(boolean annotationsAllowed) {
		this.annotationsAllowed = annotationsAllowed;
	}
	
	public PdfName getFilterSubtype() {
		return filterSubtype;
	}

	void setFilterSubtype(PdfName filterSubtype) {
		this.filterSubtype = filterSubtype;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}
	
	public boolean isVerifyIntegrity() {
		return verifyIntegrity;
	}

	void setVerifyIntegrity(boolean verifyIntegrity) {
		this.verifyIntegrity = verifyIntegrity;
	}

	public Calendar getSignDate() {
		return signDate;
	}

	void setSignDate(Calendar signDate) {
		this.signDate = signDate;
	}
	
	public int getTotalRevisions() {
		return totalRevisions;
	}

	void setTotalRevisions(int totalRevisions) {
		this.totalRevisions = totalRevisions;
	}

	public int getRevision() {
		return revision;
	}

	void setRevision(int revision) {
		this.revision = revision;
	}
	
	public boolean isSignatureCoversWholeDocument() {
		return signatureCoversWholeDocument;
	}

	void setSignatureCoversWholeDocument(boolean signatureCoversWholeDocument) {
		this.signatureCoversWholeDocument = signatureCoversWholeDocument;
	}

	public float getLeft() {
		return Left;
	}

	void setLeft(float left) {
		Left = left;
	}

	public float getRight() {
		return Right;
	}

	void setRight(float right) {
		Right = right;
	}

	public float getTop() {
		return Top;
	}

	void setTop(float top) {
		Top = top;
	}

	public float getBottom() {
		return Bottom;
	}

	void setBottom(float bottom) {
		Bottom = bottom;
	}

	public int getPage() {
		return Page;
	}

	void setPage(int page) {
		Page = page;
	}

	public boolean isCertification() {
		return Certification;
	}

	void setCertification(boolean certification) {
		Certification = certification;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it alter this object; null if never
	 * set.
	 */
	public List<SignaturePermissions.FieldLock> getFieldLocks() {
		return FieldLocks;
	}

	void setFieldLocks(List<SignaturePermissions.FieldLock> fieldLocks) {
		FieldLocks = fieldLocks;
	}

	public Date getTimeStampDate() {
		return TimeStampDate;
	}

	void setTimeStampDate(Date timeStampDate) {
		TimeStampDate = timeStampDate;
	}

	public GeneralName getTimeStampInfo() {
		return TimeStampInfo;
	}

	void setTimeStampInfo(GeneralName timeStampInfo) {
		TimeStampInfo = timeStampInfo;
	}

	public boolean isVerifyTimestampImprint() {
		return verifyTimestampImprint;
	}

	void setVerifyTimestampImprint(boolean verifyTimestampImprint) {
		this.verifyTimestampImprint = verifyTimestampImprint;
	}
	
	public List<VerificationException> getVerifyCertificate() {
		return verifyCertificate;
	}

	void setVerifyCertificate(List<VerificationException> verifyCertificate) {
		this.verifyCertificate = verifyCertificate;
	}

	public boolean isVerifyCertificateAgainstKeyStore() {
		return verifyCertificateAgainstKeyStore;
	}

	void setVerifyCertificateAgainstKeyStore(boolean verifyCertificateAgainstKeyStore) {
		this.verifyCertificateAgainstKeyStore = verifyCertificateAgainstKeyStore;
	}

	public com.itextpdf.text.pdf.security.VerificationOK getOcspVerifier() {
		return ocspVerifier;
	}

	void setOcspVerifier(com.itextpdf.text.pdf.security.VerificationOK ocspVerifier) {
		this.ocspVerifier = ocspVerifier;
	}
	
	/**
	 * Returns null when no verdict was recorded, not a default constant.
	 */
	public checkValidity getValidity() {
		return validity;
	}

	void setValidity(checkValidity validity) {
		this.validity = validity;
	}
		
}
