/*
 * Three public strings, Key, Salt and Data, each starting empty.
 */
package dortavel.randstad.com.dortavel.classes;

public class cCryptResult {
    public String Key = "";
    public String Salt = "";
    public String Data = "";

}
