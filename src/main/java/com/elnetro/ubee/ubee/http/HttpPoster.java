/*
 * Sends one SOAP-style POST to the host held by AppUtils, using a fresh DefaultHttpClient for each
 * call. The URL and the Host and SOAPAction headers are built from that host. Basic authorization
 * comes from the name and password in UserInfo. The raw response is returned, and the caller
 * checks and reads it.
 */
package com.elnetro.ubee.ubee.http;

import android.util.Base64;

import com.elnetro.ubee.ubee.config.AppUtils;
import com.elnetro.ubee.ubee.config.UserInfo;
import com.elnetro.ubee.ubee.util.ContactsValue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpPoster {

	private static HttpPoster instance;
	
	private HttpPoster(){}
	
	public static HttpPoster getInstance(){
		if(instance==null){
			instance = new HttpPoster();
		}
		return instance;
	}
	
	public HttpResponse doPost(String content,String action) throws Exception{
		HttpResponse httpResponse=null;
		final DefaultHttpClient client=new DefaultHttpClient();
		// 请求超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, ContactsValue.CONNECTION_TIMEOUT_TIME);
		
		// Example: host "router" and action "GetWLanRadios" give path HNAP1 on port 8081 of
		// router, and SOAPAction "router/GetWLanRadios" with its quotes included.
		HttpPost httpPost=new HttpPost("http://"+AppUtils.getInstance().getHost()+":"+ContactsValue.CONNECTION_PORT+"/"+ContactsValue.CONNECTION_PATH);
		// 请求的编码方式
		httpPost.addHeader("Host", AppUtils.getInstance().getHost());
		httpPost.addHeader("Content-type", "text/xml; charset=\"UTF-8\"");
		String userName = UserInfo.getInstance().getName();
		String userPassword = UserInfo.getInstance().getPassword();
		// NO_WRAP keeps the encoded credentials on one header line; a null name or password is
		// encoded as the text "null".
		httpPost.addHeader("Authorization", "Basic "+ 
											 Base64.encodeToString((userName+":"+userPassword).getBytes(), Base64.NO_WRAP));
		
		httpPost.addHeader("SOAPAction", "\""+AppUtils.getInstance().getHost()+"/"+action+"\"");
		
		HttpEntity stringEntity=new StringEntity(content);	
		httpPost.setEntity(stringEntity);
		
		httpResponse = client.execute(httpPost);
		
		return httpResponse;
	}
	
	
	
	

}
