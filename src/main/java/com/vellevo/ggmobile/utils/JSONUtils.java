/*
 * Reads an input stream one byte at a time into memory and returns the bytes as a String in the
 * platform default charset. Returns null on a read error, and closes the stream in either case.
 */
package com.vellevo.ggmobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JSONUtils {
	
	public static String convertJSONtoString(InputStream is)
	{
	    ByteArrayOutputStream oos = new ByteArrayOutputStream();
		try {
			int i = is.read();
		    while(i != -1) 
		    {
		        oos.write(i);
		        i = is.read();
		    }
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    return oos.toString();
	}
}
