/*
 * Reads a whole stream into one string through a lazily created shared instance.
 */
package com.elnetro.ubee.ubee.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOHelper {

	private static IOHelper instance;
	
	private IOHelper(){}
	
	public static IOHelper getInstance(){
		if(instance == null){
			instance = new IOHelper();
		}
		return instance;
	}
	
	
	public String readInputStreamResult(InputStream is){
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer result = new StringBuffer();
		String s = "";
		try{
			// Line terminators are dropped, so "a\nb" becomes "ab"; a read error returns null, and
			// the reader, with its stream, is closed either way.
			while( (s=br.readLine())!=null){
				result.append(s);
			}
		}catch(Exception e){
			e.printStackTrace();
			// A read cut off partway gives no result rather than a truncated one.
			return null;
		}finally{
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result.toString();
	}
	
}
