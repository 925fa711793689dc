/*
 * Shows thirteen buttons, each of which picks a speed-test server. Every click handler overwrites
 * the same static fields in ContactsValue: the download file URL, the upload URL, the ping host,
 * and country. It then shows a long toast, starts WifiInternetstActivity and finishes this screen.
 * Because the fields are static and shared, any later reader sees whichever button was pressed
 * last. Until a button is pressed, the fields keep whatever values they held before.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elnetro.ubee.ubee.util.ContactsValue;

public class Select_ConnectionActivity extends Activity {

	/**
	 * The fields are only used to attach listeners in onCreate, so each could be a local variable.
	 */
	private Button btn_img1, btn_img2, btn_img3, btn_img4, btn_img5, btn_img6,
			btn_img7, btn_img8, btn_img9, btn_img10, btn_img11, btn_img12,
			btn_img13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_connection);

		// Each button id must exist in activity_select_connection, or findViewById returns null
		// and setOnClickListener throws.
		btn_img1 = findViewById(R.id.btn_img1);

		btn_img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In every handler, the download URL is the upload URL plus a fixed image file
				// name, and the ping value is the bare host with no scheme or path.
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.gatchina.ru/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.gatchina.ru/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.gatchina.ru";
				// Plain country text stored next to the URLs. It is set independently of the toast
				// wording, which is a separate literal.
				ContactsValue.country = "China";

				// The toast is created with this activity as context but is shown after finish is
				// called. The system still displays it for the long duration.
				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Chain Server", Toast.LENGTH_LONG);
				toast.show();

				// The test screen is started before finish, so this selector is not left on the
				// back stack.
				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Same sequence as the first button: three URLs, then the country, a toast, the test
		// screen, and finish.
		btn_img2 = findViewById(R.id.btn_img2);

		btn_img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest1.entelchile.net/lqt/client/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest1.entelchile.net/lqt/client/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest1.entelchile.net";
				ContactsValue.country = "Chile";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Chile Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img3 = findViewById(R.id.btn_img3);

		btn_img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the host and the country string change between handlers. Everything after
				// the assignments is identical.
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtestbaq1.tigo.com.co/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtestbaq1.tigo.com.co/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtestbaq1.tigo.com.co";
				ContactsValue.country = "Colombia";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Colombia Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Here the upload path ends in a doubled speedtest segment, and the download URL adds the
		// image name to that same path.
		btn_img4 = findViewById(R.id.btn_img4);

		btn_img4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://ny.tlparty.dk/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://ny.tlparty.dk/speedtest/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "ny.tlparty.dk";
				ContactsValue.country = "Denmark";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Denmark Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img5 = findViewById(R.id.btn_img5);

		btn_img5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest1.proxad.net/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest1.proxad.net/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest1.proxad.net";
				ContactsValue.country = "France";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose France Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img6 = findViewById(R.id.btn_img6);

		btn_img6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.emc-corp.net/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.emc-corp.net/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.emc-corp.net";
				// The toast names a city while the country field holds the country name, so the
				// two strings do not always match.
				ContactsValue.country = "Germany";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Munich Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Buttons 7 to 9 use layout ids with a leading zero, unlike their field names.
		btn_img7 = findViewById(R.id.btn_img07);

		btn_img7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest1-tijuana.triara.com/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest1-tijuana.triara.com/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest1-tijuana.triara.com";
				ContactsValue.country = "Mexico";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Mexico Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img8 = findViewById(R.id.btn_img08);

		btn_img8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In this entry both URLs share a doubled speedtest path segment.
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.ams01.softlayer.com/speedtest/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.ams01.softlayer.com/speedtest/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.ams01.softlayer.com";
				ContactsValue.country = "Netherlands";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Netherlands Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img9 = findViewById(R.id.btn_img09);

		btn_img9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The country string and the host are set separately, so each must be edited on
				// its own when changing an entry.
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtestpg1.telecomitalia.it/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtestpg1.telecomitalia.it/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtestpg1.telecomitalia.it";
				ContactsValue.country = "Peru";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Peru Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The tenth button repeats the pattern with its own host and country.
		btn_img10 = findViewById(R.id.btn_img10);

		btn_img10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.kladovonet.com/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.kladovonet.com/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.kladovonet.com";
				ContactsValue.country = "Serbia";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Serbia Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img11 = findViewById(R.id.btn_img11);

		btn_img11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://spthc1.seed.net.tw/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://spthc1.seed.net.tw/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "spthc1.seed.net.tw";
				ContactsValue.country = "Taiwan";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Taiwan Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		btn_img12 = findViewById(R.id.btn_img12);

		btn_img12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.gethotwired.com/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.gethotwired.com/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.gethotwired.com";
				ContactsValue.country = "United States";

				// Same call as the others, only wrapped across more lines.
				Toast toast = Toast
						.makeText(Select_ConnectionActivity.this,
								"Choose United States Server",
								Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The last of the thirteen buttons, wired the same way.
		btn_img13 = findViewById(R.id.btn_img13);

		btn_img13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://hnispeedtest.cmctelecom.vn/speedtest/random2000x2000.jpg";
				ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://hnispeedtest.cmctelecom.vn/speedtest";
				ContactsValue.URL_INTERNET_SPEED_PING_TEST = "hnispeedtest.cmctelecom.vn";
				ContactsValue.country = "Vietnam";

				Toast toast = Toast.makeText(Select_ConnectionActivity.this,
						"Choose Vietnam Server", Toast.LENGTH_LONG);
				toast.show();

				Intent intent = new Intent(Select_ConnectionActivity.this,
						WifiInternetstActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still returns the superclass's handling result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the default back behavior with a plain finish, leaving every shared field
	 * unchanged.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handler for a layout onClick attribute, which needs this exact public signature taking a
	 * View.
	 */
	public void goBack(View v) {
		finish();
	}

}
