/*
 * Posts one SOAP-style request in the background and pulls a single value from the XML reply: the
 * text right after the start tag named actionTag. executePost may show a progress dialog before
 * starting. doInBackground logs the request, posts through HttpPoster, logs the reply into the
 * same file and scans the document. onPostExecute closes the dialog and reports the result and
 * error message to the callback.
 */
package com.elnetro.ubee.ubee.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil.ActionType;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class ExecuteHttpRequestAsyncTask extends AsyncTask{

	private Context context;
	private ExecuteHttpRequestCallback callback;
	private ProgressDialog pd;
	private String content;
	private String action;
	private String errorMessage=null;
	private boolean needDialog = true;
	private String actionTag;
	
	public ExecuteHttpRequestAsyncTask(Context context,String content ,
												ExecuteHttpRequestCallback callback,String action,String actionTag){
		this.context = context;
		this.content = content;
		this.callback = callback;
		this.action = action;
		this.actionTag = actionTag;
	}
	
	public void executePost(Object... params) {
		if(params!=null&&params.length>0&&params[0]!=null){
			// A non-null first element must be a Boolean and decides whether the dialog is shown;
			// the same array still goes to execute, where nothing reads it.
			this.needDialog = (Boolean) params[0];
		}
		if(needDialog){
			pd = new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.toast_watting));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		execute(params);
	}
	
	
	@Override
	protected Object doInBackground(Object... params) {
		Object obj = null;
		try {
			// Logged before the post, so the request reaches disc even when the post throws.
			String requestLog = LogWriteInDiscUtil.e(null,ActionType.request, this.content,this.action, null);
			HttpResponse httpResponse = HttpPoster.getInstance().doPost(content,action);		
			if(httpResponse.getStatusLine().getStatusCode()==ContactsValue.HTTP_RESPONSE_CODE_SUCCESS){
				String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				LogWriteInDiscUtil.e(null,ActionType.response, response,this.action, requestLog);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes());
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(new InputStreamReader(bais));
				int eventType = xmlPullParser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = xmlPullParser.getName();
							Log.e("tagName+a"+tagName, ";actionTag"+actionTag);
							// actionTag must not be null, or equals throws and the catch reports
							// it as the error. Example: with actionTag "GetResult" and reply
							// <GetResult>OK</GetResult>, obj becomes "OK"; a later match
							// overwrites an earlier one, and an empty element gives null because
							// the next event is END_TAG.
							if(actionTag.equals(tagName)){
								xmlPullParser.next();
								obj = xmlPullParser.getText();
								
							
								Log.e("tagName+"+tagName, ";result"+obj);
			
							}
							break;
					}
					eventType = xmlPullParser.next();
				}
				
				
				
			} else {
				// Any other status is a failure, with its status line as the error.
				errorMessage = httpResponse.getStatusLine().toString();
			}
		} catch (Exception e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		}
		// If the tag never appears, obj is null while errorMessage is also null.
		return obj;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// pd exists only when executePost ran with the dialog on, so start this task through
		// executePost rather than execute.
		if(needDialog)pd.dismiss();
		
		Log.e("", "errorMessage+"+errorMessage);
		callback.onPostExecute(result,errorMessage);
	}

	
	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		callback.onProgressUpdate(values);
	}
	
	
	/**
	 * There is no onPreExecute here, since this task does not override it.
	 */
	public interface ExecuteHttpRequestCallback{
		public void onPostExecute(Object result,String errorMessage);
		public void onProgressUpdate(Object... values);
	}

}
