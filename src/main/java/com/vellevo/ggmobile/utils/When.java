package com.vellevo.ggmobile.utils;

import java.util.regex.Pattern;

public final class When {

    private When()
    {}
    
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * True is the object is not null, false otherwise
     * 
     * @param object : an object
     * @return true is the object is not null, false otherwise
     */
    public static <T> boolean notNull(T object)
    {
        return object != null;
    }

    /**
     * True is the objects are not null, false otherwise
     * 
     * @param objects : multiple object
     * @return true if all the objects are not null, false otherwise
     */
    public static <T> boolean notNull(T... objects)
    {
        // Returns false for a null array and also for zero arguments, since ok starts false. A
        // single argument resolves to the non-varargs overload.
        boolean ok = false;

        if (objects != null)
        {
            for (T object : objects)
            {
                ok = notNull(object);

                if (!ok)
                {
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Inverse the boolean to be more explicit
     * 
     * @param has : the boolean
     * @return return !<b>has</b>
     */
    public static <T> boolean not(boolean has)
    {
        return !has;
    }

    /**
     * Return the boolean it self in order to be more explicit
     * 
     * @param has : the boolean
     * @return <b>has</b>
     */
    public static <T> boolean is(boolean has)
    {
        return has;
    }

    /**
     * True is the object is null
     * 
     * @param object : an object
     * @return true if the object is <b>null</b>.
     */
    public static <T> boolean isNull(T object)
    {
        return object == null;
    }

    /**
     * True if the string is empty, false otherwise
     * 
     * @param string : a string
     * @return true if the string is empty "", false otherwise
     */
    public static boolean isEmpty(String string)
    {
        // isEmpty(null) is false, so notEmpty(null) is true. isUsable rejects both null and "".
        return "".equals(string);
    }

    /**
     * True is the string is not empty, false otherwise
     * 
     * @param string : a string
     * @return this method return <b>When.not(isEmpty(string))</b>
     */
    public static boolean notEmpty(String string)
    {
        return When.not(isEmpty(string));
    }

    /**
     * True if the string is not null and not empty, false otherwise
     * 
     * @param string : a string
     * @return true if the string is not null and not empty, false otherwise
     */
    public static boolean isUsable(String string)
    {
        return notNull(string) && notEmpty(string);
    }
    
    /**
     * True if the string match the email pattern, false otherwise
     * 
     * @param email : a string
     * @return true if the string match the email pattern, false otherwise
     */
    public static boolean isEmail(String email)
    {
        // The whole string must match the pattern, not just a part of it.
        return isUsable(email) && EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

}
