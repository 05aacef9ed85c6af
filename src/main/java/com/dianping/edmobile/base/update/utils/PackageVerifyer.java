package com.dianping.edmobile.base.update.utils;

import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Reads the signing certificates of a package file and compares certificate sets. */
public class PackageVerifyer {

    /**
     * The certificates that signed the package's manifest, or null when the file can't be read or
     * is not signed.
     *
     * @param collectAll unused: the manifest's signers stand for the whole package
     */
    public static Signature[] collectCertificates(String archivePath, boolean collectAll) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(archivePath, true);
            JarEntry entry = jarFile.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            // Certificates are only known once the entry has been read to its end.
            byte[] buffer = new byte[8192];
            try (InputStream in = jarFile.getInputStream(entry)) {
                while (in.read(buffer) != -1) {
                    // read through
                }
            }
            Certificate[] certificates = entry.getCertificates();
            if (certificates == null || certificates.length == 0) {
                return null;
            }
            Signature[] signatures = new Signature[certificates.length];
            for (int i = 0; i < certificates.length; i++) {
                signatures[i] = new Signature(certificates[i].getEncoded());
            }
            return signatures;
        } catch (IOException | SecurityException | CertificateEncodingException e) {
            return null;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException ignore) {
                    // read already done
                }
            }
        }
    }

    /** True when both sets are present and hold the same certificates. */
    public static boolean isSignaturesSame(Signature[] first, Signature[] second) {
        if (first == null || second == null) {
            return false;
        }
        Set<Signature> a = new HashSet<>(Arrays.asList(first));
        Set<Signature> b = new HashSet<>(Arrays.asList(second));
        return a.equals(b);
    }
}
