/*
 * Robolectric tests that drive LauncherActivity through LauncherRun's helpers. open starts the
 * activity with a back camera and answers the permission request. show feeds a preview frame whose
 * bytes the stub recognizer reads as text. The assertions then read the views, the started intent
 * or the latest toast. The last test checks OperatorUtil's carrier and recharge rules straight
 * from a table.
 */
package com.appsgit.scanncard;

import static com.appsgit.scanncard.LauncherRun.*;
import static org.junit.Assert.*;
import static helper.OperatorUtil.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import helper.OcrDetectorProcessor;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest
{

    @Test
    public void opensWithCameraPreviewingAndIconFontAndAsksForCamera()
    {
        LauncherActivity activity = open(true).get();
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // A fresh Button carries the default typeface, so a different one shows that the icon font
        // was applied.
        assertNotEquals(new Button(activity).getTypeface(), ((Button) activity.findViewById(R.id.scan_again)).getTypeface());

        // The grant from the first open stays on the application, so it is revoked before opening
        // again without granting.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity = open(false).get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With the request left unanswered, CameraSource never opened a camera.
        assertNull(camera(activity));
    }

    @Test
    public void scanShowsFirstCardAndIgnoresLaterFrames() throws Exception
    {
        LauncherActivity activity = open(true).get();
        show(activity, "Happy New Year");
        assertFalse(activity.trackingNumberFound);
        assertEquals("", text(activity, R.id.card_number));
        show(activity, "DIALOG\nPIN 1234 5678 9012");
        // This frame arrives after a card was found, so it must not replace the first number.
        show(activity, "PIN 1111 2222 3333");
        assertEquals("123456789012", text(activity, R.id.card_number));
        assertEquals(DIALOG, text(activity, R.id.operator));
    }

    @Test
    public void scanAgainReadsTheNextCard() throws Exception
    {
        LauncherActivity activity = open(true).get();
        show(activity, "PIN 1234 5678 9012");
        activity.findViewById(R.id.scan_again).performClick();
        assertFalse(activity.trackingNumberFound);
        assertEquals("", text(activity, R.id.card_number));
        // This card is read only because Scan again cleared trackingNumberFound.
        show(activity, "123 4567890 1234");
        assertEquals("12345678901234", text(activity, R.id.card_number));
        assertEquals(ETISALAT, text(activity, R.id.operator));
    }

    @Test
    public void rechargeDialsTheOperatorsCode() throws Exception
    {
        LauncherActivity activity = open(true).get();
        assertFalse(activity.findViewById(R.id.recharge).isEnabled());
        show(activity, "PIN 1234 5678 9012");
        assertTrue(activity.findViewById(R.id.recharge).performClick());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // %23 encodes '#', so the dialled string is #123#123456789012#.
        assertEquals("tel:%23123%23123456789012%23", dial.getDataString());
    }

    @Test
    public void defaultCarrierIsStoredAndReadForEveryFrame() throws Exception
    {
        LauncherActivity activity = open(true).get();
        // HUTCH is chosen as the default carrier. A PIN card that otherwise comes out as DIALOG
        // (first table row below) then reads as HUTCH.
        choose(activity, HUTCH);
        show(activity, "PIN 1234 5678 9012");
        assertEquals(HUTCH, text(activity, R.id.operator));
        // A second activity restores the choice from Hawk, so the value outlives the first
        // activity.
        Spinner spinner = open(true).get().findViewById(R.id.default_carrier);
        assertEquals(HUTCH, spinner.getSelectedItem());
    }

    @Test
    public void exceptionInDetectionReachesScanFailed() throws Exception
    {
        LauncherActivity activity = open(true).get();
        // Null detections make detection fail. scanFailed posts its toast to the main looper, and
        // idle runs it.
        new OcrDetectorProcessor(activity, activity).receiveDetections(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void operatorRulesAndRechargeCodes()
    {
        // Columns: card text, stored default carrier, expected operator, and expected recharge
        // code with '#' as %23. The stray '!' still gives DIALOG, and text without a number gives
        // empty strings.
        String[][] cards = {
                {"PIN 1234 5678 9012", "", DIALOG, "%23123%23123456789012%23"},
                {"Hutch\n1234 5678 9012", "", HUTCH, "*355*123456789012%23"},
                {"1234 5678 9012", HUTCH, HUTCH, "*355*123456789012%23"},
                {"1234 56789 01234", "", MOBITAL, "*102*12345678901234%23"},
                {"12345678901234", "", MOBITAL2, "*102*12345678901234%23"},
                {"PIN 4321 8765 2109 6543", "", AIRTEL, "*567%234321876521096543%23"},
                {"123 4567890 1234", "", ETISALAT, "*336%2312345678901234%23"},
                {"1234 !5678 9012", "", DIALOG, "%23123%23123456789012%23"},
                {"Happy New Year", "", "", ""}
        };
        for (String[] card : cards) {
            String operator = findOperator(card[0], card[1]);
            assertEquals(card[0], card[2], operator);
            assertEquals(card[0], card[3], getRechargeNumber(getCardNumber(card[0], operator), operator));
        }
    }
}
