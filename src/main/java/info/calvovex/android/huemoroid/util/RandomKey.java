/*
 * Produces random strings of ASCII letters and digits, each character drawn by a SHA1PRNG
 * SecureRandom. Both constructors apply PRNGFixes before any generator is made. create(int) takes
 * the length directly, while create() first picks a length from the table that the range
 * constructor fills.
 */
package info.calvovex.android.huemoroid.util;

import android.annotation.SuppressLint;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomKey {

	private static final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			+ "abcdefghijklmnopqrstuvwxyz"
			+ "0123456789";
	
	private int[] len;
	
	public RandomKey() {
		PRNGFixes.apply();
	}
	public RandomKey(int lenMin,int lenMax) {
		PRNGFixes.apply();
		// Lists each length from lenMin to lenMax, so (8,12) gives {8,9,10,11,12}.
		len = new int[lenMax-lenMin+1];
		for (int i=0;lenMin+i<=lenMax;i++) {
			len[i] = lenMin+i;
		}
	}
	
	@SuppressLint("TrulyRandom")
	public String create(int length) {
		SecureRandom r;
		String key = null;
		StringBuffer buffer = new StringBuffer();
	
		try {
		    r = SecureRandom.getInstance("SHA1PRNG");
		    // A length of zero or less returns null.
		    if (length > 0) {
			    for (int i=0;i<length;i++) {
			    	int val = r.nextInt(chars.length());
			    	buffer.append(chars.charAt(val));
			    }
			    key = buffer.toString();
		    }
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		return key;		
	}
	public String create() {
		SecureRandom r;
		int length;
		try {
			r = SecureRandom.getInstance("SHA1PRNG");
			// Needs the range constructor, because after the no-argument one len is null.
			length = len[r.nextInt(len.length)];
		} catch (NoSuchAlgorithmException e) {
	       e.printStackTrace();
	    return null;				
		}
		String key = null;
		StringBuffer buffer = new StringBuffer();
	
		try {
		    r = SecureRandom.getInstance("SHA1PRNG");
		    if (length > 0) {
			    for (int i=0;i<length;i++) {
			    	int val = r.nextInt(chars.length());
			    	buffer.append(chars.charAt(val));
			    }
			    key = buffer.toString();
		    }
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		return key;		
	}	

}
