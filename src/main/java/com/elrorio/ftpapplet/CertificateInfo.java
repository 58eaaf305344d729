/*
 * Captures the identifying parts of an X.509 certificate as plain strings plus the encoded public
 * key, so that two certificates can be compared field by field. The certificate constructor fills
 * every field through loadCertificate. The no-argument constructor leaves them all null so the
 * setters can fill them. Validity dates are kept as text formatted with a shared pattern and the
 * default locale. matches compares those texts rather than the dates themselves.
 */
package com.elrorio.ftpapplet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import java.security.cert.X509Certificate;
import java.util.Arrays;

public class CertificateInfo {
	/**
	 * Static fields initialise in textual order, so this pattern is ready before any instance
	 * formats dates; it is read only inside loadCertificate.
	 */
	private static final String dateFormat = decode("");
	private String publicKeyAlgorithm;
    private String publicKeyFormat;
    private String version;
    private String serialNumber;
    private String issuerDn;
    private String subjectDn;
    private String notBefore;
    private String notAfter;
    /**
     * The key's encoded form as returned by getEncoded; it is the only field not held as a string
     * and is compared with Arrays.equals.
     */
    private byte[] publicKey;

    /**
     * Leaves every field null; the setters must fill all string fields before this object is the
     * receiver of matches, since it calls equals on them.
     */
    public CertificateInfo() {

    }

    public CertificateInfo(X509Certificate cert) {
        loadCertificate(cert);
    }

    private void loadCertificate(X509Certificate cert) {
        // load vars from cert here
        publicKeyAlgorithm = cert.getPublicKey().getAlgorithm();
        publicKeyFormat = cert.getPublicKey().getFormat();
        publicKey = cert.getPublicKey().getEncoded();
        // The version number becomes its decimal text, so a version-3 certificate is stored as
        // "3".
        version = Integer.toString(cert.getVersion());
        serialNumber = cert.getSerialNumber().toString();
        issuerDn = cert.getIssuerDN().getName();
        subjectDn = cert.getSubjectDN().getName();
        // A new formatter is built on each load, in the JVM's default locale, so stored dates
        // depend on the locale active when the certificate was read.
        DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
        notBefore = df.format(cert.getNotBefore());
        notAfter = df.format(cert.getNotAfter());
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getIssuerDn() {
        return issuerDn;
    }

    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public String getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public String getPublicKeyFormat() {
        return publicKeyFormat;
    }

    public void setPublicKeyFormat(String publicKeyFormat) {
        this.publicKeyFormat = publicKeyFormat;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Returns true only if all nine fields agree. The dates are compared as formatted text, so
     * dates differing only below what the pattern shows still match. Objects built under different
     * default locales may fail to match. The && chain stops at the first mismatch, leaving the
     * byte-array comparison for last.
     */
    public boolean matches(CertificateInfo ci) {
        // now check field by field, the public key last
        return (this.publicKeyAlgorithm.equals(ci.publicKeyAlgorithm)
                && this.publicKeyFormat.equals(ci.publicKeyFormat)
                && this.notAfter.equals(ci.notAfter)
                && this.notBefore.equals(ci.notBefore)
                && this.issuerDn.equals(ci.issuerDn)
                && this.serialNumber.equals(ci.serialNumber)
                && this.subjectDn.equals(ci.subjectDn)
                && this.version.equals(ci.version)
                && Arrays.equals(this.publicKey, ci.publicKey));
    }

    // XOR-decodes an obfuscated literal with a rotating five-value key
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys picked by its index mod 5, so index 7
        // takes the case-2 key. The result is interned; an empty input gives an empty string.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
