/*
 * Provides static helpers used across the app: date arithmetic and formatting on a German-locale
 * calendar, lenient JSON reads, Base64 variants, brand-dependent drawable lookup, themed alert
 * dialogs, a reminder schedule kept in private preferences, image shrinking and one shared HTTP
 * client with certificate pinning. getPackageType, appendBrandSuffix, applyServerUrl and
 * isFeatureEnabled read the application-wide session object; of these, only getPackageType
 * tolerates it being null. applyServerUrl sets the base URL that callers pass to getPinnedClient,
 * which treats an empty one as a forced logout. The date helpers return new Date objects built
 * from fresh Calendar instances and never modify their arguments.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import dortavel.randstad.com.dortavel.MainActivity;
import dortavel.randstad.com.dortavel.R;
import dortavel.randstad.com.dortavel.global.ThisApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.picker.ScreenDensity;
import okhttp3.CertificatePinner;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public abstract class AppUtils {

    public static String fiveLastDateKey = "Android_Five_Last_Date";

    private static Date referenceDate = new GregorianCalendar(2012, 11, 15).getTime();

    /**
     * Wires both the menu button and its surrounding container in the action bar's custom view to
     * the same toggle, so a tap on either closes an open drawer or opens a closed one. context
     * must be the MainActivity whose static actionBar already carries that custom view, or the
     * casts and lookups fail.
     */
    public static void bindDrawerToggle(final Context context)
    {
        ThisApplication global = ((ThisApplication) context.getApplicationContext());

        View viewHome = ((FrameLayout)MainActivity.actionBar.getCustomView().findViewById(R.id.action_menu_container));
        ImageButton btn = (ImageButton)MainActivity.actionBar.getCustomView().findViewById(R.id.action_menu);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // syncState after each open or close keeps the toggle indicator in step with the
                // drawer's new state.
                if(((MainActivity)context).getDrawerLayout().isDrawerOpen(Gravity.START)) {
                    ((MainActivity)context).getDrawerLayout().closeDrawer(Gravity.LEFT);
                    ((MainActivity)context).getDrawerToggle().syncState();
                }
                else {
                    ((MainActivity)context).getDrawerLayout().openDrawer(Gravity.LEFT);
                    ((MainActivity)context).getDrawerToggle().syncState();
                }
            };
        });
        // The container repeats the button's logic so the whole area around the icon reacts to
        // taps.
        viewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((MainActivity)context).getDrawerLayout().isDrawerOpen(Gravity.START)) {
                    ((MainActivity)context).getDrawerLayout().closeDrawer(Gravity.LEFT);
                    ((MainActivity)context).getDrawerToggle().syncState();
                }
                else {
                    ((MainActivity)context).getDrawerLayout().openDrawer(Gravity.LEFT);
                    ((MainActivity)context).getDrawerToggle().syncState();
                }
            };
        });
    }

    /**
     * Collects every substring matched by the platform's web-URL pattern, in order of appearance.
     * Because find resumes after each match's end, overlapping text is never reported twice, and
     * input without matches yields an empty list.
     */
    public static ArrayList extractUrls(String input) {
        ArrayList result = new ArrayList();

        Matcher matcher = Patterns.WEB_URL.matcher(input);
        while(matcher.find()) {
            int matchStart = matcher.start(0);
            int matchEnd = matcher.end(0);

            // now you have the offsets of a URL match
            result.add(input.substring(matchStart, matchEnd));
        }

        return result;
    }

    /**
     * Reduces the session brand to one of two package types. Only "professional" maps to
     * "professional"; "operational", "digital", "enterprise", "masterbrand", any other value and a
     * missing session all give "operational".
     */
    public static String getPackageType(Context context) {


        ThisApplication global = ((ThisApplication) context.getApplicationContext());
        if(global.sessionData == null) return "operational";

        if (global.sessionData.brand.equals("operational")) {
            return "operational";
        }
        if (global.sessionData.brand.equals("professional")) {
            return "professional";
        }
        if (global.sessionData.brand.equals("digital")) {
            return "operational";
        }

        if (global.sessionData.brand.equals("enterprise")) {
            return "operational";
        }

        if (global.sessionData.brand.equals("masterbrand")) {
            return "operational";
        }

        return "operational";
    }


    /**
     * Builds the locale from the stored culture code and falls back to German if reading or
     * parsing it throws.
     */
    public static Locale getLocale(Context context){

        try {
            return Locale.forLanguageTag(PreferenceStore.getCultureCode(context));
        }
        catch(Exception ex){
            return Locale.GERMAN;
        }
    }


    /**
     * Formats the current moment as the full German weekday name, followed by day, month and
     * four-digit year separated by dots.
     */
    public static String getTodayFormatted() {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        String date = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.GERMAN).format(c.getTime());
        return date;
    }

    /**
     * Moves to the last day of the same month and keeps the time of day. getActualMaximum accounts
     * for month length and leap years, so February gives 28 or 29.
     */
    public static Date getEndOfMonth(Date date) {
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Returns the value under key in its string form, so numbers and booleans come back as text
     * and a JSON null comes back as "null". Only a missing key, which makes get throw
     * JSONException, yields defValue.
     */
    public static String optString(JSONObject jsonObj,String key, String defValue)
    {
        try{
            return jsonObj.get(key).toString();
        }catch(JSONException ex){return defValue;}

    }

    /**
     * Works like optString, except that an empty string stored under key also falls back to
     * defValue.
     */
    public static String optNonEmptyString(JSONObject jsonObj,String key, String defValue)
    {
        String str;
        try{
            str = jsonObj.get(key).toString();
        }catch(JSONException ex){str = defValue;}

        if(str.length() != 0)
            return str;
        else
            return defValue;

    }

    /**
     * getInt accepts numbers and numeric strings and truncates fractions. A missing key or a
     * non-numeric value throws JSONException and yields defValue.
     */
    public static int optInt(JSONObject jsonObj,String key, int defValue)
    {
        try{
            return jsonObj.getInt(key);
        }catch(JSONException ex){return defValue;}

    }

    /**
     * month is zero-based as in Calendar, so 0 is January. The day is set to 15 so that a current
     * date such as the 31st cannot roll a short month like February into the next one. Any failure
     * while building the locale falls back to the German name.
     */
    public static String getLocalizedMonthName(int month,Context context) {
        try {
            Locale loc1 = Locale.forLanguageTag(PreferenceStore.getCultureCode(context));
            Calendar cal = Calendar.getInstance(loc1);
            cal.set(Calendar.DAY_OF_MONTH, 15);
            cal.set(Calendar.MONTH, month);
            String monthString = new SimpleDateFormat("MMMM", loc1).format(cal.getTime());
            return monthString;
        }
        catch(Exception ex){
            return getGermanMonthName(month);
        }
    }

    /**
     * Takes the text after the last dot as the extension and asks the platform map, so
     * "report.pdf" gives "application/pdf". Text with no dot, or an extension the map does not
     * know (including one followed by a query string), gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        if (url.lastIndexOf(".") != -1) {
            String extension = url.substring(url.lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Follows the same steps as getLocalizedMonthName with the locale fixed to German, and serves
     * as that method's fallback.
     */
    public static String getGermanMonthName(int month) {
        Locale loc1 = Locale.GERMAN;
        Calendar cal = Calendar.getInstance(loc1);
        cal.set(Calendar.DAY_OF_MONTH, 15);
        cal.set(Calendar.MONTH, month);
        String monthString = new SimpleDateFormat("MMMM", loc1).format(cal.getTime());
        return monthString;
    }

    /**
     * Resolves the brand-suffixed name through appendBrandSuffix. If no drawable has that name,
     * getIdentifier returns 0 and getDrawable throws.
     */
    public static Drawable getDrawableByName(String name, Context context) {
        return context.getDrawable(context.getResources().getIdentifier(appendBrandSuffix(name,context), "drawable", context.getPackageName()));
    }

    /**
     * Performs the same lookup as getDrawableByName but returns the resource id, which is 0 when
     * the suffixed name does not exist.
     */
    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(appendBrandSuffix(name,context), "drawable", context.getPackageName());
    }

    /**
     * Appends a suffix by package type: "icon" becomes "icon_green" for "operational" and
     * "icon_purple" for "professional".
     */
    public static String appendBrandSuffix(String name,Context context){

        String brand = getPackageType(context);

        if (brand.equals("operational")){
            return name + "_green";
        }
        else if(brand.equals("professional")){
            return name + "_purple";
        }

        return "";
    }

    /**
     * Moves to the first day of the same month. Unlike getStartOfDay, it leaves the clock fields
     * as they were.
     */
    public static Date getStartOfMonth(Date date) {
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so on a Wednesday (4) this goes back 2 days
     * and on a Sunday (1) back 6, to the Monday of the same week.
     */
    public static Date getStartOfWeek() {
        Calendar date = Calendar.getInstance(Locale.GERMAN);
        date.setFirstDayOfWeek(Calendar.MONDAY);
        date.setTime(new Date());
        // The clock fields are cleared first, so the result is Monday at midnight rather than
        // Monday at the current time.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DAY_OF_MONTH, -((date.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return date.getTime();
    }

    /**
     * Returns the package name of whatever installed the app. It returns "" when none is recorded
     * or when the lookup throws. isInstalledFromStore makes the same call and only tests for a
     * non-empty result.
     */
    public static String getInstallerPackage(Context context) {

        String installer = "";
        try {
            String installerPackageName = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(installerPackageName)) {
                installer = installerPackageName;
            }
        } catch (Throwable e) {
        }


        return installer;
    }

    /**
     * Divides by powers of 1024 and shows two decimals using the default locale's symbols. For
     * example, 1536 gives "1.50 KB" (or "1,50 KB" in a comma locale), and 500 gives "500.00 Byte".
     * Sizes of 1024 GB and above pass every branch and return "".
     */
    public static String formatFileSize(long bytes) {

        NumberFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        if (bytes < sizeKb)
            return df.format(bytes) + " Byte";
        else if (bytes < sizeMb)
            return df.format(bytes / sizeKb) + " KB";
        else if (bytes < sizeGb)
            return df.format(bytes / sizeMb) + " MB";
        else if (bytes < sizeTerra)
            return df.format(bytes / sizeGb) + " GB";

        return "";
    }

    /**
     * Maps the display density scale to a bucket by upper bounds: up to 0.75 is LDPI, up to 1.0
     * MDPI, 1.5 HDPI, 2.0 XHDPI and 3.0 XXHDPI, with anything above that XXXHDPI. A device at
     * 2.625 lands in XXHDPI.
     */
    public static ScreenDensity getDensityBucket(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        if (density <= 0.75) {
            return ScreenDensity.LDPI;
        } else if (density <= 1.0) {
            return ScreenDensity.MDPI;
        } else if (density <= 1.5) {
            return ScreenDensity.HDPI;
        } else if (density <= 2.0) {
            return ScreenDensity.XHDPI;
        } else if (density <= 3.0) {
            return ScreenDensity.XXHDPI;
        } else {
            return ScreenDensity.XXXHDPI;
        }
    }

    /**
     * Returns true for any non-empty installer package name, not for one particular store. Errors
     * from the package manager give false.
     */
    public static boolean isInstalledFromStore(Context context) {

        boolean installedFromStore = false;

        try {
            String installerPackageName = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(installerPackageName)) {
                installedFromStore = true;
            }
        } catch (Throwable e) {
        }


        return installedFromStore;
    }

    /**
     * Splits the minutes into hours and a remainder, each zero-padded to two digits. 135 gives
     * "02:15", and 1500 gives "25:00" because hours are not wrapped at 24.
     */
    public static String formatMinutes(int minutes) {
        int hours = minutes / 60; //since both are ints, you get an int
        int min = minutes % 60;

        String formattedTime = String.format("%02d:%02d", hours, min);
        return formattedTime;
    }

    /**
     * Both bounds are inclusive: randomInt(1,5) calls nextInt(5) to get 0 to 4, then adds 1 to
     * give 1 to 5. max must be at least min, otherwise the bound is not positive and nextInt
     * throws.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Clears hour, minute, second and millisecond in the default time zone, which gives midnight
     * of the same calendar day.
     */
    public static Date getStartOfDay(Date date) {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Chooses the base URL from the session's lastTabIndex. Indexes -1 and 0, and any index not
     * listed, give the same default address. Indexes 2 and 3 set an empty base URL, which
     * getPinnedClient treats as a reason to end the app. sessionData must be non-null.
     */
    public static void applyServerUrl(int index,Context context) {

        ThisApplication global = ((ThisApplication) context.getApplicationContext());

        if (global.sessionData.lastTabIndex == -1) {
            global.sessionData.setBaseUrl("https://app.portal.example");
        }
        else {
            if (global.sessionData.lastTabIndex == 0) global.sessionData.setBaseUrl("https://app.portal.example");
            else if (global.sessionData.lastTabIndex == 1) global.sessionData.setBaseUrl("https://apptest.staging.example");
            else if (global.sessionData.lastTabIndex == 2) global.sessionData.setBaseUrl("");
            else if (global.sessionData.lastTabIndex == 3) global.sessionData.setBaseUrl("");
            else if (global.sessionData.lastTabIndex == 4) global.sessionData.setBaseUrl("https://training.portal.example");
            else if (global.sessionData.lastTabIndex == 5) global.sessionData.setBaseUrl("https://preview.staging.example");
            else global.sessionData.setBaseUrl("https://app.portal.example");
        }
    }

    /**
     * Truncates to midnight before adding, so addDays(d, 0) is the start of d's day. DAY_OF_YEAR
     * arithmetic rolls across month and year ends, so adding 1 to December 31 gives January 1 of
     * the following year.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.DAY_OF_YEAR, days); // negative values go back in time

        return cal.getTime();
    }

    /**
     * Decodes standard Base64 and builds the string with the platform default charset. Malformed
     * input makes Base64.decode throw IllegalArgumentException.
     */
    public static String base64Decode(String value) {
        byte[] data = Base64.decode(value, Base64.DEFAULT);
        String text = new String(data);
        return text;
    }

    /**
     * Called only on encoded literals that hide the app's own strings; nothing is decoded here,
     * the argument is handed back unchanged.
     */
    public static String decodeString(String value) {
        return value;
    }

    /**
     * Reverses the substitutions made by the encoders ('_' back to '/', '-' to '+', '!' to '=').
     * It also drops the line breaks that DEFAULT encoding inserts, then decodes as standard
     * Base64.
     */
    public static byte[] base64UrlDecode(String input){
        String value = input.replace("_","/");
        value = value.replace("-","+");
        value = value.replace("!","=");
        value = value.replace("\n","");

        return Base64.decode(value,Base64.DEFAULT);
    }

    /**
     * Encodes the UTF-8 bytes as standard Base64, then swaps '/', '+' and '=' for '_', '-' and
     * '!'. With DEFAULT flags the output keeps line breaks every 76 characters and a trailing
     * newline, which base64UrlDecode strips again.
     */
    public static String base64UrlEncode(String input){
        String coded = "";
        try {
            coded = Base64.encodeToString(input.getBytes("UTF-8"), Base64.DEFAULT);
            coded = coded.replace("/","_");
            coded = coded.replace("+","-");
            coded = coded.replace("=","!");

            return coded;
        } catch (UnsupportedEncodingException exception) {

        }

        return  coded;
    }

    /**
     * Byte-array variant of base64UrlEncode, with the same character substitutions and the same
     * line breaks.
     */
    public static String base64UrlEncodeBytes(byte[] input){
        String coded = "";

        coded = Base64.encodeToString(input, Base64.DEFAULT);
        coded = coded.replace("/","_");
        coded = coded.replace("+","-");
        coded = coded.replace("=","!");

        return coded;
    }

    /**
     * Decodes the Base64 text into bytes and lets BitmapFactory parse them. Bytes that are not a
     * supported image format give a null bitmap.
     */
    public static Bitmap decodeBase64Bitmap(String base64String) {

        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0,
                decodedBytes.length);

        return bitmap;
    }

    /**
     * Holds the shared client, built by the first getPinnedClient call and returned to every later
     * caller whatever base URL they pass.
     */
    private static OkHttpClient httpClient;

    /**
     * Builds the shared client once and hands it out afterwards, so baseUrl is only consulted on
     * the first call. Its host is pinned to four SHA-256 public-key hashes, so a TLS connection to
     * that host succeeds only when the server chain presents one of those keys. Timeouts are 15
     * seconds for connect and read and 120 seconds for write.
     */
    public static OkHttpClient getPinnedClient(String baseUrl, Context context) {

        if (httpClient == null) {

            // An empty base URL shows a logout dialog whose OK button exits the process, or exits
            // at once when there is no context. The dialog does not block, so execution continues
            // past this block.
            if (baseUrl.equals("")) {
                if (context != null) {
                    AppUtils.showDialog(context, "Sie wurden aus Sicherheitgr" + '\u00fc' + "nden abgemeldet\nBitte starten Sie die App erneut", "", context.getString(R.string.ok), "", 0, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Runtime.getRuntime().exit(0);
                        }
                    }, null);
                } else {
                    Runtime.getRuntime().exit(0);
                }

                httpClient = null;
            }

            // CertificatePinner takes a host pattern rather than a URL, so the scheme prefix is
            // removed first.
            String cleanBaseUrl = baseUrl.replace("https://","");
            final CertificatePinner certPinner = new CertificatePinner.Builder()
                    .add(cleanBaseUrl, "sha256/wZWgmBBlW7iofsltX6vyVzUrueLSNovcTs+atNxoHps=")
                    .add(cleanBaseUrl, "sha256/B/ZkFZbL6fjCSLpqAWMt2H3KBEDig7V6Qrucvwu03V4=")
                    .add(cleanBaseUrl, "sha256/lFh9u7X2hVsScBRIjQJasfWAN/l2IRlmIcMrPCWM7/w=")
                    .add(cleanBaseUrl, "sha256/AHw18i33xYPMpNpz+gF5NRL8gy2XcvS2BRTijg4l2lo=")
                    .build();

            // Setting maxRequests to 1 makes the dispatcher run calls strictly one after another;
            // the waiting loop below checks its running count.
            Dispatcher dp = new Dispatcher();
            dp.setMaxRequests(1);

            httpClient = new OkHttpClient.Builder()
                    .certificatePinner(certPinner)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .dispatcher(dp)
                    .build();
        }

        // wait while requests are still running; only the first attempts pause
        int maxWait = 0;
        // Blocks the calling thread while a call is running. Each of the first eleven passes
        // sleeps 100 ms (about 1.1 s in total); after that the loop keeps polling
        // runningCallsCount without pausing until it reaches zero. Called on the main thread, this
        // blocks the UI for the whole wait.
        while (httpClient.dispatcher().runningCallsCount() != 0) {

            if (maxWait <= 10) {
                maxWait++;
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                    Thread.yield();
                } catch (Throwable ex) {
                }
            }
        }


        return httpClient;


    }

    /**
     * Divides the millisecond difference by one day's length and truncates toward zero. A gap of
     * 36 hours gives 1, and a d1 earlier than d2 gives a negative count.
     */
    public static long daysBetween(Date d1, Date d2){
        return ((d1.getTime() - d2.getTime()) / (1000*60*60*24));
    }

    /**
     * month is zero-based, and all clock fields are cleared so the result is midnight. The
     * calendar is lenient, so out-of-range values roll over; for example, month 12 becomes January
     * of the next year.
     */
    public static Date createDate(int year,int month, int dayOfMonth){
        Calendar date = Calendar.getInstance(Locale.GERMAN);
        date.setFirstDayOfWeek(Calendar.MONDAY);
        date.setTime(new Date());
        date.set(Calendar.YEAR,year);
        date.set(Calendar.MONTH,month);
        date.set(Calendar.DAY_OF_MONTH,dayOfMonth);
        date.set(Calendar.HOUR_OF_DAY,0);
        date.set(Calendar.MINUTE,0);
        date.set(Calendar.SECOND,0);
        date.set(Calendar.MILLISECOND,0);
        return date.getTime();
    }

    /**
     * Works like createDate but takes an explicit time; hours use the 24-hour field and
     * milliseconds are cleared.
     */
    public static Date createDateTime(int year,int month, int dayOfMonth,int hours,int minutes,int seconds){
        Calendar date = Calendar.getInstance(Locale.GERMAN);
        date.setFirstDayOfWeek(Calendar.MONDAY);
        date.setTime(new Date());
        date.set(Calendar.YEAR,year);
        date.set(Calendar.MONTH,month);
        date.set(Calendar.DAY_OF_MONTH,dayOfMonth);
        date.set(Calendar.HOUR_OF_DAY,hours);
        date.set(Calendar.MINUTE,minutes);
        date.set(Calendar.SECOND,seconds);
        date.set(Calendar.MILLISECOND,0);
        return date.getTime();
    }

    /**
     * Pattern letters follow SimpleDateFormat with German names; shouldShowReminder, for example,
     * passes "yyyyMMdd". Passing the date through a Calendar does not change the instant.
     */
    public static String formatDate(Date date,String dateFormat){
        DateFormat df = new SimpleDateFormat(dateFormat, Locale.GERMAN);
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        calendar.setTime(date);
        return df.format(calendar.getTime());
    }

    /**
     * Reads a string from the app's private preferences file, the same file shouldShowReminder
     * uses. def is returned when name is absent.
     */
    public static String getPreference(Context context, String name, String def){
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        return sharedPreferences.getString(name,def);
    }

    /**
     * Returns true only when the session flag equals "1", ignoring case. sessionData and the flag
     * must both be non-null.
     */
    public static boolean isFeatureEnabled(Context context) {

        ThisApplication global = ((ThisApplication) context.getApplicationContext());

        if(global.sessionData.showAdventCalendar.equalsIgnoreCase("1")){
            return true;
        }

        return false;
    }

    /**
     * Counts a build as an emulator only when its fingerprint contains "generic". An error while
     * reading the fingerprint gives false.
     */
    public static boolean isEmulator() {
        try {

            String fingerPrint = Build.FINGERPRINT;

            if (fingerPrint.contains("generic")) {
                return true;
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Takes year, month and day from dateOld, and hour and minute from timeOld. today2 starts as
     * the current moment, so its seconds and milliseconds are those of the call time, not of
     * either argument.
     */
    public static Date combineDateAndTime(Date dateOld,Date timeOld){

        Calendar today = Calendar.getInstance(Locale.GERMAN);
        Calendar today1 = Calendar.getInstance(Locale.GERMAN);
        Calendar today2 = Calendar.getInstance(Locale.GERMAN);

        today.setTime(dateOld);
        today1.setTime(timeOld);

        today2.set(Calendar.YEAR,today.get(Calendar.YEAR));
        today2.set(Calendar.MONTH,today.get(Calendar.MONTH));
        today2.set(Calendar.DAY_OF_MONTH,today.get(Calendar.DAY_OF_MONTH));

        today2.set(Calendar.HOUR_OF_DAY,today1.get(Calendar.HOUR_OF_DAY));
        today2.set(Calendar.MINUTE,today1.get(Calendar.MINUTE));

        return today2.getTime();
    }

    /**
     * Accepts colors with or without a leading '#', so "FF0000" is parsed as "#FF0000". Anything
     * Color.parseColor rejects, including null, falls back to a fixed color.
     */
    public static int parseColorSafe(String color){
         try {
             if (color.startsWith("#")){
                 return Color.parseColor(color);
             }
             else{
                 return Color.parseColor("#" + color);
             }
         }
         catch (Exception ex){
             return Color.parseColor("#0F1941");
         }
    }

    /**
     * Returns without showing anything when the context is an activity that is finishing, because
     * the dialog needs a live window. A null callback makes the positive button simply dismiss.
     * The negative button appears when negativeCallback is given or negativeButtonText is
     * non-empty. An empty title shows no title, and iconId 0 shows no icon.
     */
    public static void showDialog(Context context, String text, String title, String buttonText, String negativeButtonText, int iconId, boolean isCancelable, DialogInterface.OnClickListener callback, DialogInterface.OnClickListener negativeCallback) {

        if(context instanceof Activity && ((Activity)context).isFinishing())
            return;

        ContextThemeWrapper cw = new ContextThemeWrapper( context, R.style.AppCompatAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setMessage(text);
        builder.setCancelable(isCancelable);
        if (callback == null){
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else{
            builder.setPositiveButton(buttonText,callback);
        }

        if (negativeCallback == null){
            if (!negativeButtonText.equalsIgnoreCase(""))
            {
                builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            }
        }
        else{
            builder.setNegativeButton(negativeButtonText,negativeCallback);
        }


        AlertDialog dialog = builder.create();


        if (!title.equalsIgnoreCase(""))
            dialog.setTitle(title);

        if (iconId != 0)
            dialog.setIcon(iconId);

        dialog.show();
    }

    /**
     * Single-button variant whose button only dismisses. The builder is always cancelable, but
     * setCancelable on the created dialog applies isCancelable afterwards, so the argument
     * decides.
     */
    public static void showAlert(Context context, String text, String title, String buttonText, int iconId, boolean isCancelable) {

        if(context instanceof Activity && ((Activity)context).isFinishing())
            return;

        ContextThemeWrapper cw = new ContextThemeWrapper( context, R.style.AppCompatAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setMessage(text);
        builder.setCancelable(true);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        AlertDialog dialog = builder.create();


        if (!title.equalsIgnoreCase(""))
            dialog.setTitle(title);

        if (iconId != 0)
            dialog.setIcon(iconId);

        dialog.setCancelable(isCancelable);

        dialog.show();
    }

    /**
     * Works like showDialog without a negative button; cancelability is applied both on the
     * builder and on the created dialog.
     */
    public static void showConfirmDialog(Context context, String text, String title, String buttonText, int iconId, boolean isCancelable, DialogInterface.OnClickListener callback) {

        if(context instanceof Activity && ((Activity)context).isFinishing())
            return;

        ContextThemeWrapper cw = new ContextThemeWrapper( context, R.style.AppCompatAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setMessage(text);
        builder.setCancelable(isCancelable);
        if (callback == null){
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else{
            builder.setPositiveButton(buttonText,callback);
        }


        AlertDialog dialog = builder.create();

        dialog.setCancelable(isCancelable);

        if (!title.equalsIgnoreCase(""))
            dialog.setTitle(title);

        if (iconId != 0)
            dialog.setIcon(iconId);

        dialog.show();
    }

    /**
     * Always adds a negative button. Its label is negTitle only when callbackNeg is null; with a
     * callback, the label comes from the cancel string resource and negTitle is not shown.
     */
    public static void showDialogWithNegative(Context context, String text, String title, String buttonText, int iconId, boolean isCancelable, DialogInterface.OnClickListener callback, String negTitle, DialogInterface.OnClickListener callbackNeg) {

        if(context instanceof Activity && ((Activity)context).isFinishing())
            return;

        ContextThemeWrapper cw = new ContextThemeWrapper( context, R.style.AppCompatAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setMessage(text);
        builder.setCancelable(isCancelable);
        if (callback == null){
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else{
            builder.setPositiveButton(buttonText,callback);
        }


        if (callbackNeg == null){
            builder.setNegativeButton(negTitle, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else{
            builder.setNegativeButton(context.getString(R.string.cancel), callbackNeg);
        }


        AlertDialog dialog = builder.create();

        dialog.setCancelable(isCancelable);

        if (!title.equalsIgnoreCase(""))
            dialog.setTitle(title);

        if (iconId != 0)
            dialog.setIcon(iconId);

        dialog.show();
    }

    /**
     * Parses with German month and day names, and any text after a successful match is ignored.
     * Text that does not match returns null instead of throwing.
     */
    public static Date parseDate(String strDate,String dateFormat)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.GERMAN);
        Date myDate = null;
        try {
            myDate = formatter.parse(strDate);

        } catch (ParseException ex) {

        }

        return myDate;
    }

    /**
     * Returns true when every char is at most 255, meaning it fits ISO-8859-1. Null or empty text
     * gives false.
     */
    public static boolean isLatin1(String text){

        if (TextUtils.isEmpty(text))
            return false;

        char[] cArray = text.toCharArray();

        for (char c : cArray)
        {
            if (c > 255)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Decides whether to show the reminder. When the answer is true, it stores today and a new
     * wait of 1 to 5 days. The first call always returns true. With a stored wait of 3, the call 2
     * days after the last showing returns false, since 3 > 2. On day 3 it returns true and stores
     * a fresh date and wait.
     */
    public static boolean shouldShowReminder(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE);
        String lastShowDate = sharedPreferences.getString("sDenkzettelLastDate","");
        int timespan = sharedPreferences.getInt("sDenkzettelTimespan",0);

        if (lastShowDate.equals(""))
        {
            String today = AppUtils.formatDate(Calendar.getInstance(Locale.GERMAN).getTime(),"yyyyMMdd");
            int random = AppUtils.randomInt(1,5);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sDenkzettelLastDate",today);
            editor.putInt("sDenkzettelTimespan",random);
            // commit writes synchronously, so the new date is stored before true is returned.
            editor.commit();

            return true;
        }

        Date currentDate = Calendar.getInstance(Locale.GERMAN).getTime();
        // The stored date parses to midnight and daysBetween truncates, so the time of day does
        // not shift the count.
        int diff = (int)AppUtils.daysBetween(currentDate,AppUtils.parseDate(lastShowDate,"yyyyMMdd"));

        if (timespan > diff)
        {
            return  false;
        }

        String dNow = AppUtils.formatDate(currentDate,"yyyyMMdd");
        int random = AppUtils.randomInt(1,5);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sDenkzettelLastDate",dNow);
        editor.putInt("sDenkzettelTimespan",random);
        editor.commit();

        return true;
    }

    /**
     * Inputs under 512000 bytes are returned untouched. Larger images are scaled to fit within 800
     * by 600 with aspect ratio kept, then re-encoded as JPEG at quality 50. Any failure, including
     * bytes that do not decode to a bitmap, returns the original array.
     */
    public static byte[] compressImage(byte[] in) {

        try {

            if (in.length < 512000){
                return in;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap original = BitmapFactory.decodeByteArray(in, 0, in.length,options);

            double img_height = original.getHeight();
            double img_width = original.getWidth();
            double dWidth = img_width;
            double dHeight = img_height;

            double ratio = img_width / img_height;

            // For example, 1200x900 has a ratio of exactly 4/3 and becomes 800x600. 1000x2000
            // (ratio 0.5) is bounded by height and becomes 300x600. 3000x1000 (ratio 3) is bounded
            // by width and becomes 800x266 after truncation. An image already within 800x600 keeps
            // its size but is still re-encoded.
            if (dHeight > 600 || dWidth > 800 ) {

                if (ratio < 4.0/3.0) {
                    dWidth = img_width * (600 / img_height);
                    dHeight = 600;

                } else if (ratio > 4.0/3.0) {
                    dHeight = img_height * (800 / img_width);
                    dWidth = 800;

                } else {
                    dWidth = 800;
                    dHeight = 600;
                }
            }

            // Passing false for the filter flag selects unfiltered nearest-neighbour scaling.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, (int) dWidth, (int) dHeight, false);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

            return out.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return in;
    }

    /**
     * Hashes the string's bytes in the platform default charset. The 32-byte digest is rendered as
     * 64 lowercase hex digits, and the zero-padded width keeps leading zero bytes that the
     * BigInteger value would otherwise drop.
     */
    public static String sha256Hex(String string) {
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {

            }
            messageDigest.reset();
            byte[] byteData = messageDigest.digest(string.getBytes());

            String res = String.format("%0" + (byteData.length * 2) + "X", new BigInteger(1, byteData));
            return res.toLowerCase();
    }

    /**
     * Scales density-independent pixels by the display density and truncates the result, so 16 dp
     * at density 2.625 gives 42 px.
     */
    public static int dpToPx(int dP, Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dP, context.getResources().getDisplayMetrics());
    }

}
