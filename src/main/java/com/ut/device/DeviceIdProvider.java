/*
 * Turns an input string into a device id using a key prepared once per instance. When no id comes
 * back, it falls back to 24 random capital letters. encryptBytes runs the same key over a byte
 * array.
 */
package com.ut.device;

import org.usertrack.android.utils.a;
import org.usertrack.android.utils.c;

import java.util.Random;

public final class DeviceIdProvider {
	
	private String key = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";
	
	private static Random random = new Random();

	public DeviceIdProvider() {
		key = c.a(key.getBytes());
	}
	
	public final String getDeviceId(String s) {
		String ret = a.b(key, s);
		if(ret == null){
			// Fall back to a random string of 24 upper-case letters
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < 24; j++)
	            sb.append((char)(65 + random.nextInt(25)));
			ret = sb.toString();
		}
        return ret;
	}
	
	public final String encryptBytes(byte[] b) {
		String rst = c.a(b);
		return a.a(key, rst);
	}
}
