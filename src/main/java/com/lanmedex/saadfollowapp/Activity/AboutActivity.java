/*
 * Shows a contact screen whose three phone numbers, website and email address are tap targets that
 * launch the dialer, the browser or an email chooser, all styled with one font from assets. The
 * version name from the package manager is shown as well. A map fragment sized to a third of the
 * display height gets one marker once getMapAsync calls onMapReady back.
 */
package com.lanmedex.saadfollowapp.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.saadfollowapp.Adapter.ServerUrls;
import com.lanmedex.saadfollowapp.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Suppresses deprecation warnings such as the one from Display.getHeight in onCreate.
 */
@SuppressWarnings("deprecation")
public class AboutActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

	TextView emailView, companyNameView, websiteView, phoneView1, phoneView2, phoneView3;
	GoogleMap map;
	ImageView phoneIcon1, phoneIcon2, phoneIcon3;
	Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// ATTACH CONTROLS TO VARIABLES.
		phoneView1 = (TextView) findViewById(R.id.phone_1);
		phoneView1.setOnClickListener(this);
		phoneView2 = (TextView) findViewById(R.id.phone_2);
		phoneView2.setOnClickListener(this);
		phoneView3 = (TextView) findViewById(R.id.phone_3);
		phoneView3.setOnClickListener(this);
		// IMAGE LISTENER.
		phoneIcon1 = (ImageView) findViewById(R.id.imgPhone_1);
		phoneIcon1.setOnClickListener(this);
		phoneIcon2 = (ImageView) findViewById(R.id.imgPhone_2);
		phoneIcon2.setOnClickListener(this);
		phoneIcon3 = (ImageView) findViewById(R.id.imgPhone_3);
		phoneIcon3.setOnClickListener(this);
		// WEBSITE LISTENER.
		websiteView = (TextView) findViewById(R.id.website);
		websiteView.setOnClickListener(this);
		// EMAIL LISTENER.
		emailView = (TextView) findViewById(R.id.email);
		emailView.setOnClickListener(this);
		// COMPANY NAME.
		companyNameView = (TextView) findViewById(R.id.txtComName);
		// Loaded once and shared by every text view on this screen, including the version label.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
		companyNameView.setTypeface(typeface);
		phoneView1.setTypeface(typeface);
		phoneView2.setTypeface(typeface);
		phoneView3.setTypeface(typeface);
		websiteView.setTypeface(typeface);
		emailView.setTypeface(typeface);
		// Display height in pixels, used below to size the map view.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llayoutParams.height = height / 5;

		TextView appVersion = (TextView) findViewById(R.id.ver);
		PackageInfo pInfo;
		try {
			// Flag 0 asks for no extra package details; if the lookup fails, the version view
			// keeps its layout text.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			appVersion.setText(version);
			appVersion.setTypeface(typeface);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// MAP SETTINGS.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// For a display 1920 px tall, the map view is set to 1920 / 3 = 640 px high at full width.
		llayoutParams.height = height / 3;
		mapFragment.getView().setLayoutParams(llayoutParams);
		// The map loads asynchronously; onMapReady runs on the main thread once it is available.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// ADD MARKER
		map = googleMap;
		// Fixed marker coordinates; moveCamera below centres on them at the map's current zoom.
		LatLng latLng = new LatLng(33.53603, 36.29911);
		// 4 = HYBRID MAP TYPE.
		map.setMapType(4);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title(getString(R.string.com_name));
		map.addMarker(markerOptions);
		map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		// The recipient is whatever text the email view shows, passed as a one-element array as
		// EXTRA_EMAIL requires.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailView.getText().toString() });
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
	}

	private void dialNumber(String number) {
		// DIAL only opens the dialer with the number filled in, so no call permission is needed
		// and the user still confirms the call.
		Intent dialIntent = new Intent("android.intent.action.DIAL");
		dialIntent.setData(Uri.parse("tel:" + number));
		
	    startActivity(dialIntent);
	}

	private void openWebsite() {
		Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.websiteUrl));
		startActivity(websiteIntent);
	}

	@Override
	public void onClick(View v) {
		// Each icon shares a case with its text view, so tapping either one dials the number shown
		// in that text view; other ids are ignored.
		switch (v.getId()) {
		case R.id.imgPhone_1:
		case R.id.phone_1:
			dialNumber(phoneView1.getText().toString());
			break;
		case R.id.imgPhone_2:
		case R.id.phone_2:
			dialNumber(phoneView2.getText().toString());
			break;
		case R.id.imgPhone_3:
		case R.id.phone_3:
			dialNumber(phoneView3.getText().toString());
			break;
		case R.id.email:
			sendEmail();
			break;
		case R.id.website:
			openWebsite();
			break;
		}
	}

}
