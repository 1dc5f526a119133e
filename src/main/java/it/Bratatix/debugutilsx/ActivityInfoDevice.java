/*
 * Shows device and application details built from the AppData passed to the activity, and lets the
 * user close the screen, mail those details through a chooser, or open the privacy policy link.
 * The two info objects are kept in fields so the send listener can read them again when it is
 * tapped.
 */
package it.Bratatix.debugutilsx;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.ettoregallina.raspcontroller.huawei.R;

import ui.BaseActivity;

import info.AppData;
import info.AppInfo;
import info.DeviceInfo;
import info.DeviceInfoSource;

public class ActivityInfoDevice extends BaseActivity {
  public DeviceInfo infoGenerali;
  public AppInfo infoApp;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.info_device);

    TextView infoGeneraliTextView = findViewById(R.id.generalInfoTextView);
    TextView infoAppTextView = findViewById(R.id.appInfoTextView);
    Button chiudiButton = findViewById(R.id.closeButton);
    Button inviaPerEmailButton = findViewById(R.id.sendButton);
    TextView privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);

    // The caller must put a serializable AppData under "bundle_dati_applicazione"; with no extras
    // at all getExtras() returns null and onCreate fails.
    AppData appData = (AppData) getIntent().getExtras().getSerializable("bundle_dati_applicazione");

    infoGenerali = new DeviceInfo(this, appData);
    infoGeneraliTextView.setText(infoGenerali.getDeviceInfo());

    infoApp = new AppInfo(this, appData);
    infoAppTextView.setText(infoApp.getDeviceInfo());

    chiudiButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closing only finishes the activity; nothing is saved.
        finish();
      }
    });

    inviaPerEmailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Invia allo sviluppatore tutte le informazioni, ciascuna preceduta dal suo titolo
        DeviceInfoSource[] fonti = new DeviceInfoSource[]{infoGenerali, infoApp};
        StringBuilder builder = new StringBuilder();
        // Each source becomes its title, a blank line, its text and then two blank lines, all with
        // CRLF line breaks.
        for (DeviceInfoSource fonte : fonti) {
          builder.append(fonte.getTitle());
          builder.append("\r\n\r\n");
          builder.append(fonte.getDeviceInfo());
          builder.append("\r\n\r\n\r\n");
        }
        String testo = builder.toString();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Device info");
        sendIntent.putExtra(Intent.EXTRA_TEXT, testo);
        Intent i = Intent.createChooser(sendIntent, "Send mail to developer");
        startActivity(i);
      }
    });

    // Without LinkMovementMethod the anchor produced by Html.fromHtml is drawn but tapping it does
    // nothing.
    privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    privacyPolicyTextView.setText(Html.fromHtml("<a href=\"https://www.app-maker.example/privacy-policy/\">Privacy Policy</a>"));
  }
}
