/*
 * Bundles a file name, an extension and raw bytes; no constructor sets them, so all start null.
 */
package dortavel.randstad.com.dortavel.classes;

public class CFileUploadInfo {
    public String FileName;
    public String FileExt;
    public byte[] Data;
}
