/*
 * Unlike its siblings, extends no base class and needs no Context; it holds sign-in and device
 * strings that start empty, with isModif set to 0.
 */
package dortavel.randstad.com.dortavel.classes;

public class cWCLoginRequestData {


    public String SessionID = "";

    public String UserName = "";
    public String Password = "";

    public String DeviceID = "";
    public String DeviceInfo = "";
    public String PushId = "";

    public String build = "";
    public int isModif = 0;
    public String RequestTime = "";
  public  String packageName ="";

}
