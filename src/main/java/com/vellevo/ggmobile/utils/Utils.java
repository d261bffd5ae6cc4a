package com.vellevo.ggmobile.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class Utils {

    private static final String FILE_PREFIX = "cached_file_";

    private Utils()
    {}

    /**
     * Orders fields by name with AlphanumComparator, so "item2" comes before "item10".
     */
    private static class FieldAlphanumComparator implements Comparator<Field> {
        private final AlphanumComparator comparator;

        public FieldAlphanumComparator()
        {
            this.comparator = new AlphanumComparator();
        }

        @Override
        public int compare(Field lhs, Field rhs)
        {
            return comparator.compare(lhs.getName(), rhs.getName());
        }
    }

    /**
     * Retrieves a key of type {@code <T>} by the value
     * 
     * @param map : the map
     * @param value : the value to look up for the key
     * @return Retrieves a key of type {@code <T>} corresponding to the value. Null is returned if
     *         not found.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value)
    {
        T key = null;

        // This is a linear scan that returns the first match in the map's iteration order. value
        // must be non-null, or equals throws. A null result can also mean the key itself is null.
        for (Map.Entry<T, E> entry : map.entrySet())
        {
            if (value.equals(entry.getValue()))
            {
                key = entry.getKey();
                break;
            }
        }

        return key;
    }

    /**
     * Logs the Base64 encoded SHA Key Hash of each signature of a package
     * 
     * @param pm : the package manager
     * @param pkgName : the package name
     */
    public static void logSHAKeyHashes(PackageManager pm, String pkgName)
    {
        try
        {
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

            // Logs at error level, one line per signing signature. "SHA" selects SHA-1.
            for (Signature signature : info.signatures)
            {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("[KeyHash]", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("[KeyHash]", e.toString());
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("[KeyHash]", e.toString());
        }
    }

    /**
     * Examine a dynamic Java pojo, retrieves all the fields matching a specific pattern and store
     * them inside a List of Strings
     * <p />
     * The list will be sorted by human natural order and not by ascii order
     * 
     * @param object : Java pojo
     * @param pattern : pattern that will be used to filter the fields names
     * @return a List of value containing the fields matching a specific pattern inside a specific
     *         POJO
     */
    public static <T> List<String> getValuesList(T object, String pattern)
    {
        List<String> valuesList = new ArrayList<String>();

        // Only fields declared on the object's own class are read, not inherited ones.
        // Arrays.asList is fixed-size but can be sorted in place.
        List<Field> attrs = Arrays.asList(object.getClass().getDeclaredFields());
        Collections.sort(attrs, new FieldAlphanumComparator());

        for (Field element : attrs)
        {
            if (element.getName().contains(pattern))
            {
                String value = null;

                try
                {
                    element.setAccessible(true);
                    // A field holding something other than a String makes this cast throw
                    // ClassCastException, which is not caught here.
                    value = (String) element.get(object);
                }
                catch (IllegalArgumentException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }

                // Null and empty values are dropped, so list positions need not match the numbers
                // in the field names.
                if (When.notNull(value) && When.notEmpty(value))
                {
                    valuesList.add(value);
                }
            }
        }

        return valuesList;
    }

    /**
     * Examine a dynamic Java pojo, retrieves all the fields matching a specific pattern and store
     * them inside a Map with the name of the fields as key
     * <p />
     * The map will be sorted by human natural order and not by ascii order
     * 
     * @param object : Java pojo
     * @param pattern : pattern that will be used to filter the fields names
     * @return a Map containing the fields matching a specific pattern inside a specific POJO
     */
    public static <T> Map<String, String> getValuesMap(T object, String pattern)
    {
        Map<String, String> valuesMap = new TreeMap<String, String>(new AlphanumComparator());

        List<Field> attrs = Arrays.asList(object.getClass().getDeclaredFields());
        Collections.sort(attrs, new FieldAlphanumComparator());
        String value;

        for (Field element : attrs)
        {
            if (element.getName().contains(pattern))
            {
                // A field that cannot be read is stored as "", and a field holding null is stored
                // as null. Unlike getValuesList, both are kept.
                value = "";

                try
                {
                    element.setAccessible(true);
                    value = (String) element.get(object);
                }
                catch (IllegalArgumentException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }

                /**
                 * The key is the field name with an underscore inserted right after the pattern
                 */
                StringBuilder arrayKeyName = new StringBuilder(element.getName());
                // The underscore goes at offset pattern.length(), which is right after the pattern
                // only when the name starts with it. For example, pattern "answer" with field
                // "answer3" gives "answer_3".
                arrayKeyName.insert(pattern.length(), "_");
                valuesMap.put(arrayKeyName.toString(), value);
            }
        }

        return valuesMap;
    }

    /**
     * Generate a filename using the current date
     * 
     * @param suffix - optional file suffix
     */
    public static String getUniqueFilename(String suffix)
    {
        // The timestamp has one-second resolution, so two calls in the same second with the same
        // suffix give the same name. A null suffix is appended as the text "null".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return FILE_PREFIX + timeStamp + suffix;
    }

    /**
     * Get a usable directory inside the External Cache directory
     * 
     * @param ctx : a Context
     * @param parent : the parent of the directory
     * @param child : the new directory name
     * @return a usable directory inside the External Cache directory
     */
    public static File getInCacheDirectory(Context ctx, String parent, String child)
    {
        // Builds <cache>/parent/ plus child/ when child is non-null and non-empty. The result of
        // mkdirs is not checked, so the directory may not exist afterwards.
        StringBuilder builder = new StringBuilder();
        builder.append(File.separator);
        builder.append(parent);
        builder.append(File.separator);

        if (When.isUsable(child))
        {
            builder.append(child);
            builder.append(File.separator);
        }

        File dir = new File(getExternalCacheDir(ctx) + builder.toString());
        dir.mkdirs();
        return dir;
    }

    /**
     * Tells if the external storage is removable or not. For versions older than Gingerbread, we
     * return always true
     * 
     * @return true if the external storage is removable, false otherwise
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable()
    {
        // Before Gingerbread the platform call is unavailable, so storage is assumed removable.
        return !BuildUtils.hasGingerbread() || Environment.isExternalStorageRemovable();
    }

    /**
     * Get the external app cache directory.
     * 
     * @param ctx The context to use
     * @return The external cache dir
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context ctx)
    {
        File cache = null;

        if (BuildUtils.hasFroyo())
        {
            cache = ctx.getExternalCacheDir();
        }

        // getExternalCacheDir returns null when external storage is unavailable. The fallback
        // builds the usual app cache path under the external storage root.
        if (When.isNull(cache))
        {
            final String cacheDir = "/Android/data/" + ctx.getPackageName() + "/cache/";

            cache = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return cache;
    }

    /**
     * Write bytes into a file
     * 
     * @param f : the file
     * @param bytes : the bytes to write in the file, <b>f</b>
     * @throws IOException
     * @throws NullPointerException : if <p><b>f</b></p> or if <p><b>bytes</b></p> is null
     */
    public static void writeFile(File f, byte[] bytes) throws IOException
    {
        // false truncates any existing content instead of appending.
        FileOutputStream fos = new FileOutputStream(f, false); // Override the file if exists
        try
        {
            fos.write(bytes);
            fos.flush();
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Read the content of a plain text file
     * 
     * @param f : {@link File}
     * @return the plain text not null content of the file
     * @throws IOException
     */
    public static String readFile(File f) throws IOException
    {
        StringBuilder builder = new StringBuilder();

        FileInputStream fis = new FileInputStream(f);

        if (When.notNull(fis))
        {
            InputStreamReader input = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(input);
            String line = null;

            // readLine strips line terminators, so each line is appended with "\n": "a\r\nb"
            // reads as "a\nb\n". Decoding uses the platform default charset.
            try
            {
                while (When.notNull(line = reader.readLine()))
                {
                    builder.append(line).append("\n");
                }
            }
            finally
            {
                reader.close();
                input.close();
            }
        }

        fis.close();

        return builder.toString();
    }

    /**
     * Retrieve the application {@link PackageInfo}
     * 
     * @return the application {@link PackageInfo} or null
     */
    public static PackageInfo getPackageInfo(Context ctx)
    {
        PackageInfo info = null;

        try
        {
            // Flags 0 fetch only basic info, which is enough for versionName.
            info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return info;
    }

    /**
     * Create and return a mail <b>Uri</b> that will lead to a new feedback mail creation with some
     * fields filled, including details about the app and the device
     * 
     * @param ctx : {@link Context} use here
     * @param mailTo : mail target
     * @param subject : motif of the mail
     * @param body : details added to the mail body
     * @return a mail <b>Uri</b> that will lead to a new mail creation with some fields filled
     */
    public static Uri feedbackUri(Context ctx, String mailTo, String subject, String body)
    {
        // subject, body, mailTo and the device details are encoded, so an "&" or "#" in them does
        // not change how the query splits.
        StringBuilder uriText = new StringBuilder("mailto:?");

        uriText.append("subject=").append(Uri.encode(subject));

        uriText.append("&body=");

        uriText.append("Can you give us a description of the problem?");

        uriText.append("\n\n\n\n---------------------------------------\nDetails:\n");

        uriText.append(Uri.encode(body)).append("\n");

        PackageInfo packInfo = getPackageInfo(ctx);

        if (When.notNull(packInfo))
        {
            uriText.append("App Version: ");
            uriText.append(Uri.encode(packInfo.versionName)).append("\n");
        }

        uriText.append("Device Model: ").append(Uri.encode(Build.MANUFACTURER));
        uriText.append(" ").append(Uri.encode(Build.MODEL)).append("\n");

        uriText.append("OS Version: ").append(Uri.encode(android.os.Build.VERSION.RELEASE));
        uriText.append("\n");

        uriText.append("UI Language: ").append(Uri.encode(Locale.getDefault().getDisplayLanguage()));

        // "to" comes last, after the device details appended to the body.
        uriText.append("&to=").append(Uri.encode(mailTo));

        return Uri.parse(uriText.toString());
    }

    /**
     * Create a simple mail <b>Uri</b> that will lead to a new mail creation with some fields filled
     * 
     * @param context : {@link Context} use here
     * @param subject : the subject of the mail
     * @param body : the content of the mail
     * @return a mail <b>Uri</b> that will lead to a new mail creation with some fields filled
     */
    public static Uri simpleMailUri(Context context, String subject, String body)
    {
        StringBuilder uriText = new StringBuilder("mailto:?");
        uriText.append("subject=").append(Uri.encode(subject));
        uriText.append("&body=");
        uriText.append("\n");
        uriText.append(Uri.encode(body));

        return Uri.parse(uriText.toString());
    }

    /**
     * Gets a number and add a prefix <strong>0 </strong> if the specified int is
     * equal to {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}
     * <p>
     * I.e.<br />
     * 3 become 03 <br />
     * 8 become 08
     * </p>
     * 
     * @param value : the value to format
     * @return a readable int
     */
    public static String getReadableValue(int value)
    {
        String text = "";

        // Only 0 to 9 get the leading zero. For example, 3 gives "03", while -3 and 12 stay "-3"
        // and "12".
        if (value < 10 && value > -1)
        {
            text += 0;
        }

        text += value;

        return text;
    }

}
