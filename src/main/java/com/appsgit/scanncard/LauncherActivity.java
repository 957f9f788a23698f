/*
 * Reads a recharge card's number off the back camera and dials the carrier's recharge code. Camera
 * frames go to a TextRecognizer, whose OcrDetectorProcessor reports back through the ScanNotifier
 * methods here. scanSuccess fills the number and operator views and enables Recharge, and
 * trackingNumberFound stays true until Scan again clears it. The camera starts only once the
 * preview surface exists and camera permission is held. The spinner's default carrier is kept in
 * Hawk under OperatorUtil.DEFAULT_CARRIER.
 */
package com.appsgit.scanncard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.text.TextRecognizer;
import com.orhanobut.hawk.Hawk;

import java.util.Arrays;

import helper.FontManager;
import helper.OcrDetectorProcessor;
import helper.OperatorUtil;
import helper.ScanNotifier;

/**
 * The one screen: camera preview, the card read from it, the default carrier and the buttons.
 */
public class LauncherActivity extends Activity implements ScanNotifier
{

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static final int REQUEST_CAMERA = 1;

    // OcrDetectorProcessor ignores frames while a card number is shown.
    public boolean trackingNumberFound;

    SurfaceView cameraView;
    CameraSource cameraSource;
    TextView cardNumberText, operatorText;
    Button rechargeButton;
    /**
     * The last scan's number and operator, which the recharge click reads.
     */
    String cardNumber, operator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Hawk has to be initialised before the carrier spinner reads from it further down.
        Hawk.init(this).build();

        cameraView = findViewById(R.id.camera_view);
        cardNumberText = findViewById(R.id.card_number);
        operatorText = findViewById(R.id.operator);
        rechargeButton = findViewById(R.id.recharge);
        // The tests check that scan_again ends up with a typeface other than a plain Button's.
        FontManager.markIconContainer(findViewById(R.id.icon_container), FontManager.getTypeface(this, FontManager.FONTAWESOME));

        TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        textRecognizer.setProcessor(new OcrDetectorProcessor(this, this));
        cameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .build();

        // CameraSource needs a live surface to preview on, so starting waits for surfaceCreated,
        // and the camera stops with the surface.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                cameraSource.stop();
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The recharge code comes back with '#' written as %23, as in
                // %23123%23123456789012%23 for a Dialog card, since a bare '#' would start the
                // URI's fragment.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + OperatorUtil.getRechargeNumber(cardNumber, operator))));
            }
        });
        findViewById(R.id.scan_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cardNumberText.setText("");
                operatorText.setText("");
                rechargeButton.setEnabled(false);
                // Clearing the flag lets the processor accept frames again.
                trackingNumberFound = false;
            }
        });

        // The first entry means no default carrier, stored as "".
        Spinner carrierSpinner = findViewById(R.id.default_carrier);
        // A stored name missing from the carriers array gives indexOf -1, which Math.max turns
        // into 0, the no-default entry.
        carrierSpinner.setSelection(Math.max(0, Arrays.asList(getResources().getStringArray(R.array.carriers)).indexOf(Hawk.get(OperatorUtil.DEFAULT_CARRIER, ""))));
        carrierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Hawk.put(OperatorUtil.DEFAULT_CARRIER, position == 0 ? "" : parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    void startCamera()
    {
        // Without permission the camera is not started here. onRequestPermissionsResult calls back
        // in once permission is granted; on denial the preview stays off.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // A failed start is only printed, which leaves the preview blank and no frames reaching
        // the recognizer.
        try {
            cameraSource.start(cameraView.getHolder());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // grantResults is empty when the request is cancelled, hence the length check.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only surfaceDestroyed stops the camera; release here ends the source for good.
        cameraSource.release();
    }

    @Override
    public void scanSuccess(String text, String operator)
    {
        // The flag is set first so later frames cannot replace this card. These lines touch views
        // directly, so unlike scanFailed they must be called on the UI thread.
        trackingNumberFound = true;
        this.operator = operator;
        // Yields the card's digits, e.g. 'PIN 1234 5678 9012' gives 123456789012.
        cardNumber = OperatorUtil.getCardNumber(text, operator);
        cardNumberText.setText(cardNumber);
        operatorText.setText(operator);
        rechargeButton.setEnabled(true);
    }

    @Override
    public void scanFailed()
    {
        // Arrives on the detector thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(LauncherActivity.this, R.string.scan_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
