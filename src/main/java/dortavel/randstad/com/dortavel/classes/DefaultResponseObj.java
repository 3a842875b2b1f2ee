/*
 * Response holder that starts with Code -1, a server-unreachable message, a null Obj and
 * HttpStatusCode "200", until callers overwrite them.
 */
package dortavel.randstad.com.dortavel.classes;

import org.json.JSONObject;

public class DefaultResponseObj {
    public int Code = -1;
    public String ErrorText = "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.";
    public JSONObject Obj = null;
    public String HttpStatusCode = "200";
}
