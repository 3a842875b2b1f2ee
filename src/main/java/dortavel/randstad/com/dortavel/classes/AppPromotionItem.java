/*
 * Builds a display item from one JSON object. The constructor reads everything once: two titles,
 * an optional Base64 image, a jump type and value, three colors and an id. After that the values
 * are exposed through getters and setters. Missing string keys fall back to the defaults passed to
 * AppUtils.optString. sID has only a getter, so it stays fixed after construction.
 */
package dortavel.randstad.com.dortavel.classes;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.util.AppUtils;

import org.json.JSONObject;

public class AppPromotionItem {
    private String sTitle1;
    private String sTitle2;

    private Bitmap  bImage;
    private int     iJumpType;
    private String  menuNavItem;
    private int     bgColor;
    private int     txt1Color;
    private int     txt2Color;
    private String  sID;

    public AppPromotionItem(JSONObject jObj)
    {
        this.sTitle1        = AppUtils.optString(jObj,"Title1","");
        this.sTitle2        = AppUtils.optString(jObj,"Title2","");
        // An absent or empty Icon leaves the image null instead of being decoded, so callers of
        // getbImage must handle null.
        if(AppUtils.optString(jObj,"Icon","").equals(""))
        {
            this.bImage = null;
        }
        else
        {
            this.bImage = AppUtils.decodeBase64Bitmap(AppUtils.optString(jObj,"Icon",""));
        }
        // When the keys are missing, menuNavItem falls back to the string "0" and iJumpType to the
        // int 0.
        this.menuNavItem    = AppUtils.optString(jObj,"jumpvalue","0");
        this.iJumpType      = AppUtils.optInt(jObj,"jumtyp",0);
        // Each color string gets "#" prepended before parsing, so the JSON holds hex digits
        // without it; for example "FF0000" becomes #FF0000. A missing key yields just "#", which
        // Color.parseColor rejects with an IllegalArgumentException, and that aborts the
        // constructor.
        this.bgColor        = Color.parseColor("#"+AppUtils.optString(jObj,"bgcolor",""));
        this.txt1Color      = Color.parseColor("#"+AppUtils.optString(jObj,"txtcolor1",""));
        this.txt2Color      = Color.parseColor("#"+AppUtils.optString(jObj,"txtcolor2",""));
        this.sID            = AppUtils.optString(jObj,"id","");
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getMenuNavItem() {
        return menuNavItem;
    }

    public int getTxt1Color() {
        return txt1Color;
    }

    public int getTxt2Color() {
        return txt2Color;
    }

    public Bitmap getbImage() {
        return bImage;
    }

    public int getiJumpType() {
        return iJumpType;
    }

    public String getsID() {
        return sID;
    }

    public String getsTitle1() {
        return sTitle1;
    }

    public String getsTitle2() {
        return sTitle2;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setMenuNavItem(String menuNavItem) {
        this.menuNavItem = menuNavItem;
    }

    public void setTxt1Color(int txt1Color) {
        this.txt1Color = txt1Color;
    }

    public void setTxt2Color(int txt2Color) {
        this.txt2Color = txt2Color;
    }

    public void setbImage(Bitmap bImage) {
        this.bImage = bImage;
    }

    public void setiJumpType(int iJumpType) {
        this.iJumpType = iJumpType;
    }

    public void setsTitle1(String sTitle1) {
        this.sTitle1 = sTitle1;
    }

    public void setsTitle2(String sTitle2) {
        this.sTitle2 = sTitle2;
    }
}
