package lt.renbevan.budget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lt.renbevan.budget.R;
import lt.renbevan.budget.types.DateType;

/**
 * Helper utilities class
 */
public class Utils {

    /**
     * Returns MD5 checksum of string
     * @param str String to get MD5 hash from
     * @return String MD5 hash of string
     */
    public static String md5(String str)
    {
        // Returned as is when no MD5 provider exists, so callers get an empty string rather than
        // an exception. A null str throws NullPointerException. The bytes come from the platform
        // default charset, so non-ASCII input hashes according to that charset.
        String ret = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();
            for (byte b : digest) {
                // "%02x" pads each byte to two lowercase hex digits, so a 16-byte digest always
                // gives 32 characters. Formatter adds 256 to a negative Byte, so -1 prints "ff"
                // and 10 prints "0a" instead of "a".
                result.append(String.format("%02x", b)); //convert to hex
            }
            ret = result.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Check if license module is valid
     * @param module Integer with module id
     * @param ctx Context to get shared preferences
     * @return true if valid, false otherwise
     */
    public static boolean checkLicenseValidity(int module, Context ctx) {

        // Stays false unless the core entry is "VALID" or a date that has not yet passed.
        boolean valid = false;

        // Create shared preferences object for storing licensing information
        SecurePreferences prefs = new SecurePreferences(ctx);

        // Only module -1 (core) is checked. Every other module id counts as valid without looking
        // at preferences.
        switch(module) {
            // core module
            case -1:
                String validDateString = prefs.getString("license_modules_core_validity", "");

                // A missing or empty core entry means not licensed.
                if(!validDateString.isEmpty()) {
                    if(validDateString.equals("VALID"))
                        valid = true;
                    else {
                        try {
                            // Parsed at midnight in the default time zone. SimpleDateFormat is
                            // lenient by default, so "2016.13.01" rolls over to 2017.01.01 instead
                            // of failing.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                            Date validTill = sdf.parse(validDateString);
                            Date now = new Date();

                            Calendar c = Calendar.getInstance();
                            c.setTime(validTill);
                            // Adding one day makes the stored date inclusive. "2016.03.31" becomes
                            // 2016-04-01 00:00, so the license holds for the whole of the last
                            // day.
                            c.add(Calendar.DATE, 1);
                            validTill = c.getTime();

                            // At exactly the boundary instant, compareTo is 0 and the license
                            // still counts as valid.
                            if(now.compareTo(validTill) <= 0)
                                valid = true;
                        } catch (ParseException e) {
                            // An unparseable date leaves valid false.
                            LogUtils.LOGE("Utils", "ERROR parsing date format.");
                        }
                    }
                }
                break;
            default:
                valid = true;
        }

        return valid;
    }

    /**
     * Set license information in application to empty/zero
     * @param context Context to use license shared preferences
     */
    public static void removeLicenseInformation(Context context) {
        // Create shared preferences object for storing licensing information
        SecurePreferences prefs = new SecurePreferences(context);

        // Set license information in app to 0/empty
        SecurePreferences.Editor secureEditor = prefs.edit();
        // Removing license_app_settings_ws_url means WSRequest then resolves relative paths
        // against an empty base. The stored username and password are kept here;
        // removeLicenseAccount clears them separately.
        secureEditor.remove("license_issued_status");
        secureEditor.remove("license_issued_to");
        secureEditor.remove("license_app_name");
        secureEditor.remove("license_app_settings_ws_url");
        secureEditor.remove("license_modules_core_validity");
        secureEditor.commit();
    }

    /**
     * Remove stored license account credentials from application
     * @param context Context to use license shared preferences
     */
    public static void removeLicenseAccount(Context context) {
        // Create shared preferences object for storing licensing information
        SecurePreferences prefs = new SecurePreferences(context);

        // Remove license account username and password
        SecurePreferences.Editor secureEditor = prefs.edit();
        secureEditor.remove("license_username");
        secureEditor.remove("license_password");
        secureEditor.commit();
    }

    /**
     * Store authorization token in secure preferences
     * @param context Context to use preferences
     * @param authToken Auth token string to store
     */
    public static void SetAuthToken(Context context, String authToken) {

        // Get private shared preferences
        SecurePreferences prefs = new SecurePreferences(context);

        // Set auth token in shared preferences
        SecurePreferences.Editor ed = prefs.edit();
        // An empty token removes the key instead of storing "", and GetAuthToken returns "" in
        // both cases. A null token throws NullPointerException here.
        if(authToken.isEmpty())
            ed.remove("auth_token");
        else
            ed.putString("auth_token", authToken);
        ed.commit();
    }

    /**
     * Retrieve authorization token from secure preferences
     * @param context Context to use preferences
     * @return String with auth token saved in app if exists or empty string
     */
    public static String GetAuthToken(Context context) {

        SecurePreferences securePrefs = new SecurePreferences(context);
        // This value is sent as the Session Id in every WSRequest header, so "" means a request
        // without a session.
        return securePrefs.getString("auth_token", "");
    }

    /**
     * Store user name and surname in shared preferences
     * @param name String with user name
     * @param surname String with user surname
     */
    public static void setUserData(Context context, String name, String surname) {
        // This is a plain preferences file, separate from SecurePreferences.
        SharedPreferences userData = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = userData.edit();
        ed.putString("user_name", name);
        ed.putString("user_surname", surname);
        ed.commit();
    }

    /**
     * Retrieve user name and surname from shared preferences
     * @param context Context to use preferences
     * @return String with full user name
     */
    public static String getUserData(Context context) {

        SharedPreferences userData = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // Always contains the separating space. With nothing stored the result is " ", and with
        // only a name "A" it is "A ".
        return userData.getString("user_name", "") + " " + userData.getString("user_surname", "");
    }

    /**
     * Retrieve remembered authorization token from secure preferences
     * @param context Context to use preferences
     * @return String with remembered auth token saved in app if exists or empty string
     */
    public static String GetRememberedAuthToken(Context context) {

        SecurePreferences securePrefs = new SecurePreferences(context);
        // Read from a different key than GetAuthToken. Nothing in this class writes
        // saved_auth_token.
        return securePrefs.getString("saved_auth_token", "");
    }

    /**
     * Set application locale
     * @param lang Language code given as 2 char string (e.g. en, lt)
     * @param ctx Context to get resources
     */
    public static void setLocale(String lang, Context ctx) {
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Lowercasing makes "LT" and "lt" equivalent. setDefault changes the process-wide default
        // locale, which later SimpleDateFormat instances pick up.
        conf.locale = new Locale(lang.toLowerCase());
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Get android device id and current Date
     * @param context Context to get content resolver
     * @return purchase document ID built from device id and current time
     */
    public static String getPurchaseDocId(Context context) {
        // Example result: "<android id>_20160131_235959_123". The millisecond field keeps two ids
        // from one device distinct unless they are made in the same millisecond.
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String currentTime = date.format(Calendar.getInstance().getTime());

        return androidId + "_" + currentTime;
    }

    /**
     * Generate purchase document ERP ID from snapshot ID
     * @param snapshotId Snapshot ID of budget usage
     * @return String("$DGS" + snapshotId)
     */
    public static String generateErpId(int snapshotId) {
        // Example: 201603 gives "$DGS201603".
        return "$DGS" + snapshotId;
    }

    /**
     * Get substring with date only from WS format date string (date + time + GMT offset)
     * @param wsDateString String in format (yyyyMMddHHmmss +0200)
     * @return First 8 characters if string is longer than 8, otherwise the argument unchanged
     */
    public static String formatWSDateString(String wsDateString) {

        // Example: "20160131235959 +0200" gives "20160131". Null and strings of 8 or fewer
        // characters come back unchanged.
        if(wsDateString != null && wsDateString.length() > 0 && wsDateString.length() > 8)
            return wsDateString.substring(0, 8);
        return wsDateString;
    }

    /**
     * Returns date formatted for usage in views
     * @param aDate Input date string
     * @param dateType Type of input date
     * @return Formatted date string as yyyy-MM or yyyy-MM-dd, empty string if parsing fails
     */
    public static String formatDisplayDate(String aDate, DateType dateType) {

        // dateType must be YearMonth or YearMonthDay. Any other value leaves both formats null
        // when the parse runs.
        SimpleDateFormat originalFormat = null, displayFormat = null;
        String result;

        switch (dateType) {
            case YearMonth:
                originalFormat = new SimpleDateFormat("yyyyMM");
                displayFormat = new SimpleDateFormat("yyyy-MM");
                break;
            case YearMonthDay:
                originalFormat = new SimpleDateFormat("yyyyMMdd");
                displayFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        try {
            // parse may stop before the end of the text. With YearMonth, "201603" gives "2016-03",
            // and "20160131" gives "2016-01" because the day is ignored. Lenient parsing turns
            // "201613" into "2017-01". Only a ParseException yields "".
            result = displayFormat.format(originalFormat.parse(aDate));
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Retrieve current date
     * @return Current date string in yyyyMMdd format
     */
    public static String getCurrentDateString() {

        // Uses the default time zone, so the date near midnight depends on the device setting.
        Calendar today = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        return formatter.format(today.getTime());
    }

    /**
     * Formats date picker dialog date
     * @param year Year
     * @param month Month
     * @param day Day
     * @param dateType Type of date, if YearMonth then formatted as yyyyMM, if YearMonthDay as yyyyMMdd
     * @return Date as formatted String
     */
    public static String getDatePickerDateString(int year, int month, int day, DateType dateType) {

        Calendar c = Calendar.getInstance();
        // month is zero-based as Calendar expects, so (2016, 0, 31) gives "20160131". Out-of-range
        // days roll over: (2016, 1, 31) becomes March 2.
        c.set(year, month, day);

        SimpleDateFormat formatter = null;

        // dateType must be YearMonth or YearMonthDay. Otherwise formatter stays null.
        if(dateType == DateType.YearMonth)
            formatter = new SimpleDateFormat("yyyyMM");
        else if (dateType == DateType.YearMonthDay)
            formatter = new SimpleDateFormat("yyyyMMdd");

        return formatter.format(c.getTime());
    }

    /**
     * Parses date string into date picker dialog date
     * @param unformatted String in yyyyMMdd format (e.g. 20160131)
     * @return Parsed date as java.util.Date, null if parsing fails
     */
    public static Date getDatePickerDate(String unformatted) {
        // Returns midnight of that day in the default time zone. Lenient parsing accepts
        // out-of-range days by rolling them over.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date date;

        try {
            date = formatter.parse(unformatted);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return date;
    }

    /**
     * Get period date for budget usage registration
     * @param snapshotId Snapshot ID to get registration period date from (yyyyMM)
     * @return Year of the previous month followed by "01" (yyyy01), empty string if parsing fails
     */
    public static String getPeriodDate(String snapshotId) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        long snapshotMillis;
        String periodDate = "";

        try {
            Date snapshotDate = formatter.parse(snapshotId);
            snapshotMillis = snapshotDate.getTime();
        }
        catch (ParseException e) {
            // An unparseable snapshotId yields "". A null snapshotId throws from parse instead.
            return periodDate;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(snapshotMillis));

        cal.add(Calendar.MONTH, -1);
        int year = cal.get(Calendar.YEAR);
        periodDate = year + "01";

        return periodDate;
    }

    /**
     * Get current and previous month dates as ids in form yyyyMM
     * @return List<String> with previous month date idx 0, current month date idx 1, both in yyyyMM format
     */
    public static List<String> getDisplayDates() {

        List<String> dates = new ArrayList<String>();

        Calendar today = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");

        String current = formatter.format(today.getTime());
        // The current month is formatted before stepping back. Calendar.add handles the year
        // boundary, so in January 2016 the list is ["201512", "201601"].
        today.add(Calendar.MONTH, -1);
        String previous = formatter.format(today.getTime());

        dates.add(previous);
        dates.add(current);

        return dates;
    }

    /**
     * Rounds given value as double (HALF_UP rounding mode)
     * @param value Value to be rounded (String)
     * @return rounded value
     */
    public static double roundCurrency(String value)
    {
        // BigDecimal(String) takes the decimal text exactly, so "2.675" rounds to 2.68.
        // Non-numeric text throws NumberFormatException.
        BigDecimal stabbornNumber = new BigDecimal(value);
        BigDecimal value_round = stabbornNumber.setScale(2, RoundingMode.HALF_UP);

        return value_round.doubleValue();
    }

    /**
     * Rounds given value as double (HALF_UP rounding mode)
     * @param value Value to be rounded
     * @return rounded value
     */
    public static double roundCurrency(double value)
    {
        // BigDecimal(double) takes the exact binary value. 2.675 is stored slightly below 2.675,
        // so this overload gives 2.67 where the String overload gives 2.68.
        BigDecimal stabbornNumber = new BigDecimal(value);
        BigDecimal value_round = stabbornNumber.setScale(2, RoundingMode.HALF_UP);

        return value_round.doubleValue();
    }

    /**
     * Rounds given value to 2 decimal places (HALF_UP rounding mode)
     * @param value Double value to be rounded
     * @return String rounded value
     */
    public static String roundCurrencyForText(double value)
    {
        // NaN or infinite values throw NumberFormatException from the BigDecimal constructor.
        BigDecimal stabbornNumber = new BigDecimal(value);
        BigDecimal value_round = stabbornNumber.setScale(2, RoundingMode.HALF_UP);

        // Scale 2 keeps trailing zeros in the text, so 5.0 becomes "5.00".
        return value_round.toString();
    }

    /**
     * Converts list of snapshot id's into single header readable string
     * @param snapshotIds List<String> of snapshot id's
     * @return snapshot ids string seperated by ";" e.g. "20160301;20160201;"
     */
    public static String getSnapshotIdString(List<String> snapshotIds) {

        StringBuilder strBuilder = new StringBuilder();

        // Every id, the last included, is followed by ";". An empty list gives "".
        for(String id: snapshotIds) {
            strBuilder.append(id).append(";");
        }

        return strBuilder.toString();
    }

    /**
     * Get setting value of receipt photo settings
     * @return true if photo is required, false otherwise
     */
    public static boolean isReceiptPhotoRequired(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // False until the user has saved the setting.
        return settings.getBoolean(context.getString(R.string.pref_receipt_photo_key), false);
    }

    /**
     * Get image from directory and returns base64 encoded content as String
     * @param context Context needed to retrieve Environment.DIRECTORY_PICTURES
     * @param fileName Filename of image
     * @return String of Base64 encoded file content
     */
    public static String encodeImageToBase64(Context context, String fileName) throws FileNotFoundException {

        // A missing file throws FileNotFoundException to the caller before any reading happens.
        File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);

        InputStream inputStream = new FileInputStream(f);
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            // An IOException partway through is only logged. The bytes read so far are still
            // encoded and returned.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
                e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] imageBytes = output.toByteArray();
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }
}
