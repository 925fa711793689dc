/*
 * Shows a tabbed settings page for a modem's Wi-Fi radios and lets the user read and change them
 * through SOAP-style XML requests. On create it adds one tab per radio from the shared radio map
 * in ContactsValue, then asks the modem for the current link's radio and selects that tab. Loading
 * a tab runs a chain: the settings request, then on success the security request, then the radio
 * state request for capacity and interference; all of them share progressDialog. The SSID, channel
 * and security dialogs post a set request built from the bean stored as a tag on the current tab
 * view. An "OK" reply to a set request starts a driver restart and copies the chosen values into
 * the labels. The other rows open separate activities, and a broadcast or the reboot dialog closes
 * the page.
 */
package com.elnetro.ubee.ubee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.bean.GetWLanRadioSecurityResult;
import com.elnetro.ubee.ubee.bean.GetWLanRadioSettingsResult;
import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.bean.WLanRadioSecurity;
import com.elnetro.ubee.ubee.bean.WLanRadioSettings;
import com.elnetro.ubee.ubee.dialog.RebootModemDialog;
import com.elnetro.ubee.ubee.dialog.UpdateChannelDialog;
import com.elnetro.ubee.ubee.dialog.UpdateSSIDAndPwdDialog;
import com.elnetro.ubee.ubee.dialog.UpdateSecurityDialog;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask;
import com.elnetro.ubee.ubee.http.ExecuteHttpRequestAsyncTask;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.NetworkUtil;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;

import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class SettingActivity extends TabActivity implements View.OnClickListener, DialogInterface.OnClickListener
{
	/**
	 * Set in the settings reply from the radio map key whose radio id matches radioId: false for
	 * towPointerFourGKey, true for fiveGKey. It is passed to UpdateChannelDialog.
	 */
	private boolean isFiveG = false;
	private UpdateSSIDAndPwdDialog uspd;
	private UpdateChannelDialog ucd;

	TabHost tabHost;

    /**
     * When false, the next tab change skips loading and sets it back to true. The disabled-radio
     * branch clears it just before switching back to preTabId, so that switch does not start
     * another load.
     */
    private boolean isShouldLoadDate = true;

    /**
     * The two result tags are compared with actionTag in the set-request reply to decide whether a
     * driver restart and label update follow. The two actions name the requests those tags answer.
     */
    private String setWLanRadioSettingsTag = "SetWLanRadioSettingsResult";
    private String setWLanRadioSettingsAction = "SetWLanRadioSettings";

    private String setWLanRadioSecurityTag = "SetWLanRadioSecurityResult";
    private String setWLanRadioSecurityAction = "SetWLanRadioSecurity";

    /**
     * Registered in onCreate and unregistered in onDestroy. Any broadcast with its action finishes
     * the page.
     */
    private ClosePageBroadcastReceiver cpbr;
    /**
     * Shows the channel the modem reports as current. tv_setting_wifichannel shows the configured
     * channel, or "auto" when that channel is 0.
     */
    private TextView wifichaneel;
    private TextView capacity;
    private TextView interference;

    private TextView tv_setting_ssid;
    /**
     * Radio id of the last tab whose settings loaded with the radio enabled. A tab whose radio is
     * disabled switches back to it.
     */
    private String preTabId;

    /**
     * Tag of the selected tab, which is the radio id given to newTabSpec. It is set by the
     * tab-change listener and by the link speed reply, and every get request reads it.
     */
    private String radioId;
    private TextView tv_setting_wifichannel;
    private TextView tv_setting_wifisecurity;
    private TextView tv_setting_wifipwd;
    LayoutInflater inflater;
    /**
     * pd covers only the link speed query in getCurrentRadio_id. progressDialog covers the
     * settings, security and state chain and is replaced on each load.
     */
    private ProgressDialog pd;
    private ProgressDialog progressDialog;
    private int count;

    // Dismisses the loading dialog once two results have been reported
    private Handler closeDialog = new Handler(){
        private int count;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    count++;
                    // Only the second message's obj is checked. Its text is compared with the
                    // success result code, so obj must be non-null when the second message
                    // arrives.
                    if(count == 2)
                    {
                        if(progressDialog != null)
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        count = 0;
                        if(!msg.obj.toString().equalsIgnoreCase(getString(R.string.resultCode_success)))
                        {
                            Toast.makeText(SettingActivity.this, R.string.toast_settings_get, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * Tabs are built before the radio query so that getCurrentRadio_id can select one by tag.
	 * getRadiosAndFrequency may already have finished the activity, which the isFinishing check
	 * below respects.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
        //init TabHost
        tabHost = getTabHost();
        inflater = LayoutInflater.from(this);

        getRadiosAndFrequency();
        //init view
        setupView();

        // A page closed for a missing radio map asks nothing.
        if(!isFinishing())
        {
            getCurrentRadio_id();
        }

        // The listener is registered after the tabs are added, so the tab changes made while
        // adding them do not start a load.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {

                if(s!=null)
                {
                    // The tab id is the radio id, so switching tabs retargets every later get and
                    // set request.
                    radioId = s;
                    Log.e("","setOnTabChangedListener"+radioId);
                    if(isShouldLoadDate)
                    {
                        // Waits half a second on the calling thread before the settings request
                        // starts.
                        SystemClock.sleep(500);
                        sendGetWLanRadioInfoRequest();
                    }
                    else{
                        isShouldLoadDate = true;
                    }
                }
            }
        });
        cpbr = new ClosePageBroadcastReceiver();
        // Registration happens on every pass through onCreate, including when
        // getRadiosAndFrequency finished the page early, so the unregister in onDestroy always has
        // a match.
        this.registerReceiver(cpbr,new IntentFilter("com.yipinapp.ubee.closeSettingActivity"));
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page, and the key event is still passed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ClosePageBroadcastReceiver extends BroadcastReceiver
        {
         @Override
         public void onReceive(Context context, Intent intent)
            {
              finish();
            }
     }

	/**
	 * Every clickable row uses this activity as its listener, so onClick(View) dispatches them by
	 * view id. The label fields must be bound here before any reply handler writes to them.
	 */
	public void setupView() {
        tv_setting_ssid = findViewById(R.id.tv_setting_ssid);
        wifichaneel = findViewById(R.id.wifichannel);
        tv_setting_wifichannel = findViewById(R.id.tv_setting_wifichannel);
        tv_setting_wifisecurity = findViewById(R.id.tv_setting_wifisecurity);
        tv_setting_wifipwd = findViewById(R.id.tv_setting_wifipwd);

        capacity = findViewById(R.id.tv_setting_capacity_value);
        interference = findViewById(R.id.tv_setting_interference_value);

        this.findViewById(R.id.rl_setting_ssid).setOnClickListener(this);
        this.findViewById(R.id.ll_security_container).setOnClickListener(this);
        this.findViewById(R.id.rl_setting_wifichannel).setOnClickListener(this);
        this.findViewById(R.id.rl_mam).setOnClickListener(this);
        this.findViewById(R.id.rl_setting_wn).setOnClickListener(this);
        this.findViewById(R.id.rl_setting_ws).setOnClickListener(this);
        this.findViewById(R.id.rl_setting_ist).setOnClickListener(this);
        this.findViewById(R.id.rl_setting_capacity).setOnClickListener(this);
        this.findViewById(R.id.rl_setting_interference).setOnClickListener(this);
	}

    private UpdateSecurityDialog usd;
    private String chooseSecurityType;
    private String chooseSecurityEncription;
    private boolean updateChannel = false;
    private boolean updateSsid = false;
    private boolean updateSecurity = false;

    private int chooseChannel;
    private String chooseSsid;
    /**
     * Builds the SetWLanRadioSettings envelope from the bean's fields in a fixed element order.
     * The SSID is HTML-escaped, so an SSID of A&B is sent as A&amp;B. A null SSID is written as
     * the text null, because StringBuffer.append does that for a null String.
     */
    private String getSetWLanRadioSettingsContent(WLanRadioSettings obj)
    {
        return new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n")
                .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n")
                 .append("<soap:Body>\n")
                .append("<")
                .append("SetWLanRadioSettings")
                .append(" xmlns=\"http://purenetworks.com/HNAP1\">\n")
                .append("<RadioID>")
                .append(obj.getRadioId())
                .append("</RadioID>")
                .append("<Enabled>")
                .append(obj.isEnabled())
                .append("</Enabled>")
                .append("<Mode>")
                .append(obj.getMode())
                .append("</Mode>")
                .append("<SSID>")
                .append(obj.getSsid() == null ? null : TextUtils.htmlEncode(obj.getSsid()))
                .append("</SSID>")
                .append("<SSIDBroadcast>")
                .append(obj.isSsidBroadcast())
                .append("</SSIDBroadcast>")
                .append("<ChannelWidth>")
                .append(obj.getChannelWidth())
                .append("</ChannelWidth>")
                .append("<Channel>")
                .append(obj.getChannel())
                .append("</Channel>")
                .append("</SetWLanRadioSettings>\n")
                .append("</soap:Body>\n")
                .append("</soap:Envelope>")
                .toString();
    }
    /**
     * Builds the SetWLanRadioSecurity envelope. Enabled is always true, KeyRenewal and both RADIUS
     * ports are 0, and the RADIUS address and secret elements are empty. Only the radio id, type,
     * encryption and the escaped key come from the bean.
     */
    private String getSetWLanRadioSecurityContent(WLanRadioSecurity obj)
    {
        return new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n")
                .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n")
                .append("<soap:Body>\n")
                .append("<")
                .append("SetWLanRadioSecurity")
                .append(" xmlns=\"http://purenetworks.com/HNAP1\">\n")
                .append("<RadioID>")
                .append(obj.getRadioId())
                .append("</RadioID>")
                .append("<Enabled>")
                .append("true")
                .append("</Enabled>")
                .append("<Type>")
                .append(obj.getType())
                .append("</Type>")
                .append("<Encryption>")
                .append(obj.getEncryption())
                .append("</Encryption>")
                .append("<Key>")
                .append(obj.getKey() == null ? null : TextUtils.htmlEncode(obj.getKey()))
                .append("</Key>")
                .append("<KeyRenewal>")
                .append(0)
                .append("</KeyRenewal>")
                .append("<RadiusIP1></RadiusIP1>")
                .append("<RadiusPort1>")
                .append(0)
                .append("</RadiusPort1>")
                .append("<RadiusSecret1></RadiusSecret1>")
                .append("<RadiusIP2></RadiusIP2>")
                .append("<RadiusPort2>")
                .append(0)
                .append("</RadiusPort2>")
                .append("<RadiusSecret2></RadiusSecret2>\n")
                .append("</SetWLanRadioSecurity>\n")
                .append("</soap:Body>\n")
                .append("</soap:Envelope>")
                .toString();
    }

    /**
     * Posts content with the given action and routes the reply by actionTag. The passed dialog, if
     * still showing, is dismissed first whatever the outcome. The string replies "OK",
     * "ERROR_BAD_CHANNEL" and "ERROR_BAD_SECONDARY_CHANNEL" each have their own handling, and any
     * other string gets a generic toast.
     */
    public void sendAboutWLanRadioSettingRequest(String content,String action,final String actionTag,final Dialog dialog)
    {
        Log.e("","action:"+action);
        new ExecuteHttpRequestAsyncTask(this,content,new ExecuteHttpRequestAsyncTask.ExecuteHttpRequestCallback() {
            @Override
            public void onPostExecute(Object obj, String errorMessage) {
                if(dialog!=null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                if(obj!=null && errorMessage == null)
                {
                    Log.e("","obj"+(String)obj);
                    if(((String)obj).equalsIgnoreCase("OK")){
                        // The driver restart below uses this same method with the tag
                        // "RestartDriverResult". That tag matches neither set tag, so an "OK"
                        // reply to the restart does not start another restart.
                        if(setWLanRadioSettingsTag.equals(actionTag)|| setWLanRadioSecurityTag.equals(actionTag))
                        {
                            WLanRadioSettings settings = (WLanRadioSettings)tabHost.getCurrentTabView().getTag(R.id.tag_key_settings);
                            sendAboutWLanRadioSettingRequest(RequestMethodUtil.getRestartDriverContent(settings.getRadioId()),RequestMethodUtil.getRestartDriverAction,"RestartDriverResult",null);
                            // The update flags are set by the dialog handlers just before the set
                            // request. They are cleared here, so each chosen value is copied into
                            // its label once.
                            if(updateChannel)
                                   { updateChannel = false;
                                       // On auto the modem picks the channel, so the current one is left as it is.
                                       if(chooseChannel!=0)
                                           wifichaneel.setText(""+chooseChannel);
                                       // A chooseChannel of 0 shows "auto"; a chooseChannel of 6
                                       // shows "6".
                                       tv_setting_wifichannel.setText(chooseChannel==0?"auto":""+chooseChannel);
                                   }
                            if(updateSsid)
                                  {
                                      updateSsid = false;
                                      tv_setting_ssid.setText(chooseSsid);
                                  }
                            if(updateSecurity)
                                    {
                                        updateSecurity = false;
                                        tv_setting_wifipwd.setText(chooseSecurityEncription);
                                        tv_setting_wifisecurity.setText(chooseSecurityType);
                                    }

                        }
                    }
                    else if(((String)obj).equalsIgnoreCase("ERROR_BAD_CHANNEL"))
                    {
                        Toast.makeText(SettingActivity.this,R.string.error_bad_channel, Toast.LENGTH_SHORT).show();
                    }
                    else if(((String)obj).equalsIgnoreCase("ERROR_BAD_SECONDARY_CHANNEL"))
                    {
                        Toast.makeText(SettingActivity.this,R.string.error_bad_secondary_channel, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(SettingActivity.this,R.string.please_check_wifi, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Only an error message equal to this exact timeout text broadcasts the exit
                    // action. Every other failure, including a null reply, shows a toast.
                    if("recvfrom failed: ETIMEDOUT (Connection timed out)".equals(errorMessage))
                    {
                        sendBroadcast(new Intent("com.yipinapp.ubee.exitApplication"));
                    }
                    else
                    {
                        Toast.makeText(SettingActivity.this,"2131099742Connection timed out", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object... param) {

            }
        },action,actionTag).executePost(!isFinishing());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // The dialog opens with the current SSID label. Its confirm handler needs a settings
            // bean on the current tab, which exists only after a successful settings load of that
            // tab.
            case R.id.rl_setting_ssid:
                uspd = new UpdateSSIDAndPwdDialog(this,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WLanRadioSettings settings = (WLanRadioSettings)tabHost.getCurrentTabView().getTag(R.id.tag_key_settings);
                        if(settings!=null)
                        {
                            EditText content = uspd.findViewById(R.id.et_upsp_content);
                            String s =  content.getText().toString();
                            // Empty input or any space is rejected; for example "my net" shows the
                            // input toast and sends nothing.
                            if(TextUtils.isEmpty(s)||s.indexOf(" ")>-1)
                            {
                                Toast.makeText(SettingActivity.this, R.string.toast_setting_input, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                chooseSsid = s;
                                updateSsid = true;
                                // The bean on the tab is changed in place before the request, so
                                // later channel edits send this SSID too.
                                settings.setSsid(s);
                                sendAboutWLanRadioSettingRequest(getSetWLanRadioSettingsContent(settings),setWLanRadioSettingsAction,setWLanRadioSettingsTag,uspd);
                            }
                        }
                    }
                },getString(R.string.ssid_im),tv_setting_ssid.getText().toString().trim());
                uspd.show();
                break;
            case R.id.rl_setting_wifichannel:

                // Both "auto" and an empty label give 0, matching the 0 the settings reply uses
                // for automatic. Any other label text must be a number, or Integer.parseInt
                // throws.
                int channelInt = 0;
                if(!TextUtils.isEmpty(tv_setting_wifichannel.getText())&& !"auto".equals(tv_setting_wifichannel.getText()))
                {
                    channelInt = Integer.parseInt(tv_setting_wifichannel.getText().toString());
                }
                ucd = new UpdateChannelDialog(this,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WLanRadioSettings settings = (WLanRadioSettings)tabHost.getCurrentTabView().getTag(R.id.tag_key_settings);
                        if(settings!=null)
                        {
                            chooseChannel = ucd.currentChannelValue();
                            settings.setChannel(chooseChannel);
                            Log.e(" "," settings:"+settings.toString());
                            updateChannel = true;
                            // The flag is set before the request so that an "OK" reply copies
                            // chooseChannel into both channel labels.
                            sendAboutWLanRadioSettingRequest(getSetWLanRadioSettingsContent(settings),setWLanRadioSettingsAction,setWLanRadioSettingsTag,ucd);
                        }
                    }
                },channelInt,isFiveG,settingsResult.getResultInfo().getChannelWidth());
                ucd.show();
                break;
            case R.id.ll_security_container:
                // The security dialog opens with the current type and key labels. Its confirm
                // handler works on the security bean stored on the current tab by the security
                // reply.
                usd = new UpdateSecurityDialog(this,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WLanRadioSecurity wLanRadioSecurity = (WLanRadioSecurity)tabHost.getCurrentTabView().getTag(R.id.tag_key_security);
                        if(wLanRadioSecurity!=null)
                        {
                            EditText content = usd.findViewById(R.id.et_upsp_content);
                            String s =  content.getText().toString();
                            if(TextUtils.isEmpty(s)||s.indexOf(" ")>-1)
                            {
                                Toast.makeText(SettingActivity.this, R.string.toast_setting_input, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Keys from 8 to 63 characters inclusive are accepted; for
                                // example, a 7-character key gets the security toast and a
                                // 63-character key is sent.
                                int pwdLen = s.length();
                                if(pwdLen>=8&&pwdLen<=63)
                                {
                                    wLanRadioSecurity.setKey(s);
                                    chooseSecurityEncription =s;
                                    String securityType = null;
                                    // A selected option carries the tag "y". WPA2 is checked after
                                    // WPA1, so if both are tagged, WPA2-PSK wins; if neither is,
                                    // the type stays null. Each layout must have a non-null tag,
                                    // or getTag().equals throws.
                                    LinearLayout wap1 = usd.findViewById(R.id.ll_wap1);
                                    if(wap1.getTag().equals("y"))
                                    {
                                        securityType = "WPA-PSK";
                                    }
                                    LinearLayout wap2 = usd.findViewById(R.id.ll_wap2);
                                    if(wap2.getTag().equals("y"))
                                    {
                                        securityType = "WPA2-PSK";
                                    }
                                    chooseSecurityType =securityType;
                                    wLanRadioSecurity.setType(securityType);
                                    // A missing or empty encryption is replaced by "TKIPORAES"
                                    // before sending. An encryption the modem already reported is
                                    // kept.
                                    if(wLanRadioSecurity.getEncryption() == null || "".equals(wLanRadioSecurity.getEncryption()))

                                    {
                                        wLanRadioSecurity.setEncryption("TKIPORAES");
                                    }
                                    updateSecurity = true;
                                    sendAboutWLanRadioSettingRequest(getSetWLanRadioSecurityContent(wLanRadioSecurity),setWLanRadioSecurityAction,setWLanRadioSecurityTag,usd);
                                }else{

                                    Toast.makeText(SettingActivity.this, R.string.toast_update_security, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                },tv_setting_wifisecurity.getText().toString(),tv_setting_wifipwd.getText().toString());
                usd.show();
                break;
            case R.id.rl_mam :
                startActivity(new Intent(this,ModemLoginManagmentActivity.class));
                break;
            case R.id.rl_setting_ws :
                startActivity(new Intent(this,WifiSignalActivity.class));
                break;
            case R.id.rl_setting_wn :
                startActivity(new Intent(this,WifiNearbyActivity.class));
                break;
            case R.id.rl_setting_ist :
                startActivity(new Intent(this,WifiInternetstActivity.class));
                break;
            case R.id.rl_setting_capacity :
                startActivity(new Intent(this,CapacityActivity.class));
                break;
            case R.id.rl_setting_interference:
                startActivity(new Intent(this,WifiInterferenceActivity.class));
                break;

        }
    }

    /**
     * Cancelling the load dialog, for example with back, both closes it and leaves the page.
     */
    DialogInterface.OnCancelListener progressDialogCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            onBackPressed();
        }
    };

    /**
     * Runs on every dismissal of the load dialog, including the normal end of the chain. Both
     * codes come from the shared result objects, so the security code is whatever the last
     * security reply set, and null before the first one. If either code is not "OK", the page
     * closes with a toast.
     */
    DialogInterface.OnDismissListener progressDialogDissmiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Log.e("","progressDialogDissmiss");
            if(!"OK".equals(settingsResult.getResultCode())||!"OK".equals(securityResult.getResultCode()))

            {
                onBackPressed();
                Toast.makeText(SettingActivity.this, R.string.please_check_wifi, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };
    /**
     * Shared holders that the parsers fill in place: doReadXml writes the result code and info,
     * the dismiss listener reads both codes, and the channel dialog reads the width.
     */
    private GetWLanRadioSettingsResult settingsResult = new GetWLanRadioSettingsResult();
    private GetWLanRadioSecurityResult securityResult = new GetWLanRadioSecurityResult();
    /**
     * Creates a new load dialog on each call, so the field always points to the latest one. The
     * reply callbacks then dismiss whichever dialog is current when they run.
     */
    public void sendGetWLanRadioInfoRequest()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(progressDialogCancel);
        progressDialog.setMessage(getString(R.string.toast_watting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(progressDialogDissmiss);
        progressDialog.show();

         new ExecuteDevicesRequestAsyncTask(this,RequestMethodUtil.getWLanRadioSettingsContent(radioId),new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {
            @Override
            public void onPostExecute(Object obj,String errorMessage) {
                GetWLanRadioSettingsResult result = (GetWLanRadioSettingsResult)obj;
               // A null result only dismisses the dialog, and the dismiss listener then decides
               // whether the page closes.
               if(result == null)
               {
                   Log.e("","result null");
                   progressDialog.dismiss();
               }
               else if("OK".equals(result.getResultCode())){
                    Log.e("","equals ok");
                    WLanRadioSettings wLanRadioSettings = result.getResultInfo();
                    // For an enabled radio, the band is found by scanning the radio map for the
                    // entry whose radio id equals radioId. An id that matches no entry leaves
                    // isFiveG unchanged.
                    if(wLanRadioSettings.isEnabled())
                    {
                        Map<Integer, RadioInfo> frequencyRadioId = ContactsValue.getWLanRadios.getRadioInfos();
                        Set<Integer> frequencySet = frequencyRadioId.keySet();
                        for(Integer i:frequencySet)
                        {
                            if(radioId.equals(frequencyRadioId.get(i).getRadioId()))
                            {
                                if(i.intValue() == GetWLanRadios.towPointerFourGKey)
                                {
                                    isFiveG = false;
                                }
                                else if(i.intValue() == GetWLanRadios.fiveGKey){
                                    isFiveG = true;
                                }
                            }
                        }

                        tv_setting_ssid.setText(wLanRadioSettings.getSsid().trim());
                        wifichaneel.setText(""+wLanRadioSettings.getCurrentChannel());
                        tv_setting_wifichannel.setText(wLanRadioSettings.getChannel()==0?"auto":""+wLanRadioSettings.getChannel());
                        // Stores the bean on the tab's indicator view so the edit dialogs and the
                        // restart step can read it back for this radio.
                        tabHost.getCurrentTabView().setTag(R.id.tag_key_settings, wLanRadioSettings);
                        preTabId = radioId;
                        isShouldLoadDate = true;
                        // The security request starts only after a successful, enabled settings
                        // reply, and the load dialog stays open until the security reply.
                        new ExecuteDevicesRequestAsyncTask(SettingActivity.this,RequestMethodUtil.getWLanRadioSecurityContent(radioId),getWLanRadioSecurityCallback,RequestMethodUtil.getWLanRadioSecurityAction).executePost(false);
                    }
                    else{
                            // Any radio that is not the 2.4G entry is reported as 5G. The page
                            // then returns to the last enabled tab without reloading it and closes
                            // the dialog.
                            if(radioId.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getRadioId()))
                            {
                                Toast.makeText(SettingActivity.this,"2.4G interface is disable",Toast.LENGTH_SHORT).show();
                            }else
                            {
                                Toast.makeText(SettingActivity.this,"5G interface is disable",Toast.LENGTH_SHORT).show();
                            }
                        isShouldLoadDate = false;
                        tabHost.setCurrentTabByTag(preTabId);
                        progressDialog.dismiss();
                    }
                }else{
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgressUpdate(Object... param) {

            }

            @Override
            public Object doReadXml(int eventCode, XmlPullParser parser) {
                // Walks the pull events and handles only start tags. The result code goes into
                // settingsResult, and every other field goes into a new bean preset with radioId.
                // Any exception, such as Integer.parseInt on non-numeric text, stops the loop, and
                // the partly filled bean is still stored and returned. CurrentChannel is matched
                // ignoring case; the other names must match exactly.
                WLanRadioSettings info =  new WLanRadioSettings();
                info.setRadioId(radioId);
                while (eventCode != XmlPullParser.END_DOCUMENT)
                {
                    try {
                        switch (eventCode)
                        {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if(name.equals("GetWLanRadioSettingsResult"))
                                    settingsResult.setResultCode(parser.nextText());
                                else if(name.equals("Enabled"))
                                    info.setEnabled(Boolean.parseBoolean(parser.nextText()));
                                else if(name.equals("Mode"))
                                    info.setMode(parser.nextText());
                                else if(name.equals("MacAddress"))
                                    info.setMacAddress(parser.nextText());
                                else if(name.equals("SSID"))
                                    info.setSsid(parser.nextText());
                                else if(name.equals("SSIDBroadcast"))
                                    info.setSsidBroadcast(Boolean.parseBoolean(parser.nextText()));
                                else if(name.equals("ChannelWidth"))
                                    info.setChannelWidth(Integer.parseInt(parser.nextText()));
                                else if(name.equals("Channel"))
                                    info.setChannel(Integer.parseInt(parser.nextText()));
                                else if(name.equalsIgnoreCase("CurrentChannel"))
                                    info.setCurrentChannel(Integer.parseInt(parser.nextText()));
                                break;
                        }
                        // nextText has already moved the parser to the element's end tag, so
                        // next() continues with the following element.
                        eventCode = parser.next();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                settingsResult.setResultInfo(info);
                return settingsResult;
            }

            @Override
            public void onPreExecute() {

            }

        },RequestMethodUtil.getWLanRadioSettingsAction).executePost(false);
    }

    /**
     * Handles the security reply. An "OK" result fills the type and key labels and stores the bean
     * on the current tab under tag_key_security. Any non-null result then closes the load dialog
     * and starts the state request.
     */
    ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback getWLanRadioSecurityCallback = new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback(){

        @Override
        public void onPostExecute(Object obj,String errorMessage) {
            GetWLanRadioSecurityResult result = (GetWLanRadioSecurityResult)obj;
       if(result == null)
       {
           progressDialog.dismiss();
       }
       else {
           if("OK".equals(result.getResultCode()))
           {
               WLanRadioSecurity wLanRadioSecurity = result.getResultInfo();
               // A null or empty key shows the italic "none" text instead of a blank label.
               if(TextUtils.isEmpty(wLanRadioSecurity.getKey()))
               {
                   tv_setting_wifipwd.setText(Html.fromHtml("<i>"+getString(R.string.setting_pwd_none)+"</i>"));
               }else{
                   tv_setting_wifipwd.setText(wLanRadioSecurity.getKey());
               }

               tv_setting_wifisecurity.setText(wLanRadioSecurity.getType());
               tabHost.getCurrentTabView().setTag(R.id.tag_key_security,wLanRadioSecurity);
           }
           progressDialog.dismiss();
           // The state request starts after the load dialog is closed, so capacity and
           // interference fill in while the page is already usable. It starts even when the
           // security result code was not "OK".
           new ExecuteDevicesRequestAsyncTask(SettingActivity.this,RequestMethodUtil.getWLanRadioStateContent(radioId),getGetWLanRadioStateActionCallback,RequestMethodUtil.getWLanRadioStatAction).executePost(false);
       }

        }

        @Override
        public void onProgressUpdate(Object... param) {

        }

        @Override
        public Object doReadXml(int eventCode, XmlPullParser parser) {

            // Same pull loop as the settings parser, writing the result code into the shared
            // securityResult. On an exception the loop stops, and the partly filled bean is
            // returned.
            WLanRadioSecurity info =  new WLanRadioSecurity();
            info.setRadioId(radioId);
            while (eventCode != XmlPullParser.END_DOCUMENT)
            {
                try {
                    switch (eventCode)
                    {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if(name.equals("GetWLanRadioSecurityResult"))
                            {
                                securityResult.setResultCode(parser.nextText());
                            }
                            else if(name.equals("Enabled"))
                                info.setEnable(Boolean.parseBoolean(parser.nextText()));
                            else if(name.equals("Type"))
                                info.setType(parser.nextText());
                            else if(name.equals("Encryption"))
                                info.setEncryption(parser.nextText());
                            else if(name.equals("Key"))
                                info.setKey(parser.nextText());
                            else if(name.equals("KeyRenewal"))
                                info.setKeyRenewal(Integer.parseInt(parser.nextText()));
                            break;
                    }
                    eventCode = parser.next();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            securityResult.setResultInfo(info);
            return securityResult;
        }

        @Override
        public void onPreExecute() {

        }

    };

    /**
     * Fills the capacity and interference labels from the radio state reply. They are written only
     * when the status code is "OK", and the load dialog is dismissed again in both branches.
     */
    ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback getGetWLanRadioStateActionCallback = new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback(){

        @Override
        public void onPostExecute(Object obj,String errorMessage) {
            CapacityAndInterference result = (CapacityAndInterference)obj;
         if(result == null)
         {
             Log.e("","result == null ");
             progressDialog.dismiss();
         }else{
             if("OK".equals(result.statusCode)) {
                 // Capacity above 100 is clamped before display, so 130 shows "100%". Interference
                 // is shown as received.
                 if(result.capacity >100)
                 {
                     result.capacity = 100;
                 }else
                 {
                     capacity.setText(result.capacity+"%");
                 }

                 capacity.setText(result.capacity+"%");
                 interference.setText(result.interference+"%");
             }
             progressDialog.dismiss();
         }

        }

        @Override
        public void onProgressUpdate(Object... param) {

        }

        @Override
        public Object doReadXml(int eventCode, XmlPullParser parser) {
            // Missing tags leave the int fields at 0 and statusCode null, so a reply without its
            // result tag changes no labels. A parse exception stops the loop and returns the
            // values read so far.
            CapacityAndInterference capacityAndInterference =  new CapacityAndInterference();
            while (eventCode != XmlPullParser.END_DOCUMENT)
            {
                try {
                    switch (eventCode)
                    {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if(name.equals("GetWLanRadioStateResult")) {
                                capacityAndInterference.statusCode = parser.nextText();
                            }
                            else if(name.equals("WiFiInterference"))
                                capacityAndInterference.interference = Integer.parseInt(parser.nextText());
                            else if(name.equals("AvailableCapacity"))
                                capacityAndInterference.capacity = Integer.parseInt(parser.nextText());
                            break;
                    }
                    eventCode = parser.next();
                } catch (Exception e) {
                    e.printStackTrace();
                   break;
                }
            }
            return capacityAndInterference;
        }

        @Override
        public void onPreExecute() {

        }
    };

    /**
     * Plain holder for one state reply, filled by the parser above and read once in onPostExecute.
     */
    public class  CapacityAndInterference
    {
        public String statusCode;
        public int capacity;
        public int interference;
    }



    /**
     * Adds the 5G tab with the radio id as its tag, so setCurrentTabByTag(radioId) can select it.
     * The tab content is an empty TextView; the labels bound in setupView are shared by both tabs
     * and refilled on each load.
     */
    private void insertRightTab(String radioId)
    {

        String five_title = getString(R.string.title_tabhost_five);
        TabHost.TabSpec five = tabHost.newTabSpec(radioId);
        View tabRight =  inflater.inflate(R.layout.layout_cap_tab_leftind, null);
        TextView title_right = tabRight.findViewById(R.id.tv_tab_cap_itemtitle);
        title_right.setText(five_title);
        tabRight.setBackgroundResource(R.drawable.selector_tab_right);
        five.setIndicator(tabRight);
        five.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                if(tag==null)
                {
                    Log.e(" ","5G");
                }
                return new TextView(SettingActivity.this);
            }
        });
        tabHost.addTab(five);
    }

    /**
     * Adds the 2.4G tab in the same way, with the left-side background and the radio id as its
     * tag.
     */
    private void insertLeftTab(String radioId)
    {
        String tpf_title = getString(R.string.title_tabhost_tpf);
        TabHost.TabSpec tpf = tabHost.newTabSpec(radioId);
        View tabLeft =  inflater.inflate(R.layout.layout_cap_tab_leftind, null);
        TextView title = tabLeft.findViewById(R.id.tv_tab_cap_itemtitle);
        title.setText(tpf_title);
        tabLeft.setBackgroundResource(R.drawable.selector_tab_left);
        tpf.setIndicator(tabLeft);
        tpf.setContent(new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                if(tag==null)
                {
                    System.out.println(" 2.4G debug \n");
                    Log.e("","2.4");
                }
                return new TextView(SettingActivity.this);
            }
        });
        tabHost.addTab(tpf);
    }

    /**
     * Adds a tab only for the towPointerFourGKey and fiveGKey entries and ignores any other key.
     * Exceptions are logged and swallowed, so the page opens with whatever tabs were added before
     * the failure.
     */
    private void getRadiosAndFrequency()
    {
        try{

            // If the radio map is missing, the page is closed and no tabs are added.
            if(ContactsValue.getWLanRadios == null||ContactsValue.getWLanRadios.getRadioInfos() == null)
            {
                onBackPressed();
                Toast.makeText(this, "get data error,please restart application", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Map<Integer, RadioInfo> frequencyRadioId= ContactsValue.getWLanRadios.getRadioInfos();
            Log.e("","getRadioInfos");
            Set<Integer> frequencySet = frequencyRadioId.keySet();
            for(Integer i:frequencySet)
            {
                if(i.intValue() == GetWLanRadios.towPointerFourGKey)
                {
                    insertLeftTab(frequencyRadioId.get(i).getRadioId());
                }
                else if(i.intValue() == GetWLanRadios.fiveGKey){
                    insertRightTab(frequencyRadioId.get(i).getRadioId());
                }
            }
        }catch (Exception e)
        {
            Log.e("getReadiosAndFrequency","error");
        }
    }

    /**
     * Asks the modem which radio the current link uses, then selects that radio's tab. pd is
     * created in onPreExecute, so every dismiss call in the reply refers to it.
     */
    private void getCurrentRadio_id()
    {
        new ExecuteDevicesRequestAsyncTask(this,RequestMethodUtil.getLinkSpeedContent(),new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {
            @Override
            public void onPostExecute(Object obj,String errorMessage) {
                // A null result covers both a failed request and a rejected reply. Dismissing pd
                // then runs pdDissmiss, which leaves the page while radioId is still unset.
                if(obj ==null)
                {
                    Log.e("","debug getCurrentRadio_id"+errorMessage);
                    pd.dismiss();
                }
                else
                {
                    radioId = (String)obj;
                    tabHost.setCurrentTabByTag(radioId);
                    // Only for the 2.4G radio is the settings request sent directly. For other
                    // radios it comes from the tab-change listener when setCurrentTabByTag moves
                    // to their tab.
                    if(radioId.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getRadioId()))
                    {
                        Log.e("", " radioId equals");
                        sendGetWLanRadioInfoRequest();
                    }
                    pd.dismiss();
                }

            }

            @Override
            public void onProgressUpdate(Object... param) {

            }

            @Override
            public Object doReadXml(int eventCode, XmlPullParser parser) {
                // The result tag must hold the success code, or the thrown exception clears
                // getdRadioId. A RadioID read earlier in the reply is discarded in that case, so
                // only a successful reply yields an id.
                String getdRadioId = null;
                while (eventCode != XmlPullParser.END_DOCUMENT)
                {
                    try {
                        switch (eventCode)
                        {
                            case XmlPullParser.START_TAG:
                                String name = parser.getName();
                                if(name.equalsIgnoreCase("GetDeviceLinkSpeedResult"))
                                {
                                    if(!getString(R.string.resultCode_success).equals(parser.nextText()))
                                        throw new Exception("get link speed interfece response not ok");
                                }
                                if(name.equalsIgnoreCase("RadioID"))
                                    getdRadioId = parser.nextText();
                                break;
                            default:
                                break;
                        }
                        eventCode = parser.next();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getdRadioId = null;
                        break;
                    }
                }
                Log.e(" "," radioId equals"+getdRadioId);
                return getdRadioId;
            }

            @Override
            public void onPreExecute() {
                pd = new ProgressDialog(SettingActivity.this);
                pd.setOnCancelListener(progressDialogCancel);
                pd.setMessage(getString(R.string.toast_watting));
                pd.setCanceledOnTouchOutside(false);
                pd.setOnDismissListener(pdDissmiss);
                // A Dialog keeps a single cancel listener, so this one replaces the
                // progressDialogCancel set a few lines above.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if(pd != null && pd.isShowing())
                        {
                            pd.dismiss();
                        }
                        onBackPressed();
                    }
                });
                pd.show();
            }
        },RequestMethodUtil.getLinkSpeedAction).executePost(false);
    }

    /**
     * Runs whenever pd closes. Without a radio id from the link speed reply, the page goes back
     * and shows the Wi-Fi toast.
     */
    DialogInterface.OnDismissListener pdDissmiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Log.e("","pdDissmiss"+pdDissmiss);
            if(radioId == null||"".equals(radioId))
            {
                onBackPressed();
                Toast.makeText(SettingActivity.this, R.string.please_check_wifi, Toast.LENGTH_SHORT).show();
            }
        }
    };


    public void goBack(View v)
    {
        finish();
    }

    /**
     * Sends the reboot request only while Wi-Fi is connected; otherwise it shows the no-Wi-Fi
     * toast.
     */
    public void rebootModem(View view)
    {
	if(NetworkUtil.isWifiConnected(this))
	{
	        postRequest();
	}else{
	Toast.makeText(this, R.string.no_wifi, Toast.LENGTH_SHORT).show();
	}	  
		
    }
    /**
     * Posts the fixed reboot envelope. A reply of "Reboot" shows a dialog that cannot be cancelled
     * or closed by touching outside. Its button finishes this page and broadcasts the close action
     * for the main activity. Any other reply shows a failure toast, and a missing reply or error
     * finishes the page.
     */
    public void postRequest()
    {
        new ExecuteHttpRequestAsyncTask(this,content,new ExecuteHttpRequestAsyncTask.ExecuteHttpRequestCallback() {
            RebootModemDialog rebootModemDialog;
            @Override
            public void onPostExecute(Object obj, String errorMessage) {
                if(obj!=null&&errorMessage==null)
                {
                    String s = obj.toString();
                    if(s!=null)
                    {
                        if(s.equalsIgnoreCase("Reboot")){
                            rebootModemDialog = new RebootModemDialog(SettingActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    rebootModemDialog.dismiss();
                                    finish();
                                    sendBroadcast(new Intent("com.yipinapp.ubee.closeMainAct"));
                                }
                            },getString(R.string.dialog_reboot_mess),getString(R.string.dialog_reboot_btn));
                            rebootModemDialog.setCancelable(false);
                            rebootModemDialog.setCanceledOnTouchOutside(false);
                            rebootModemDialog.show();
                        }else {
                            Toast.makeText(SettingActivity.this,R.string.toast_do_failed, Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Toast.makeText(SettingActivity.this,R.string.toast_do_failed, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SettingActivity.this,"2131099742Modem Reboot", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onProgressUpdate(Object... param) {

            }
        },"Reboot","RebootResult").executePost();
    }

    /**
     * The reboot envelope has no parameters, so the same text is posted on every call.
     */
    String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
            "<soap:Body>\n" +
            "<Reboot xmlns=\"http://purenetworks.com/HNAP1\" />\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";


    /**
     * Any dialog button that uses this activity as its listener finishes the page.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, which runs on every creation.
        this.unregisterReceiver(cpbr);
        finish();
    }
}
