/*
 * Feeds text blocks from a Mobile Vision detector through the card-number checks in OperatorUtil
 * and reports the first match to a listener. While the activity's trackingNumberFound flag is
 * false, each block is validated, and the first valid one goes to scanSuccess on the UI thread
 * together with its operator. The operator is looked up using the default carrier stored in Hawk.
 * An exception during a pass is reported through scanFailed.
 */
package helper;

import android.util.Log;
import android.util.SparseArray;

import com.appsgit.scanncard.LauncherActivity;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.orhanobut.hawk.Hawk;

public class OcrDetectorProcessor implements Detector.Processor<TextBlock>
{

    /**
     * May be null; valid blocks are then not reported and the loop keeps scanning.
     */
    ScanNotifier scanListener;
    LauncherActivity activity;

    public OcrDetectorProcessor(LauncherActivity context, ScanNotifier scanListener)
    {
        activity = context;
        this.scanListener = scanListener;
    }

    public void receiveDetections(Detector.Detections<TextBlock> detections)
    {
        try {
            Log.d("", "receiveDetections: activity.trackingNumberFound " + activity.trackingNumberFound);
            if(!activity.trackingNumberFound) {
                SparseArray<TextBlock> items = detections.getDetectedItems();
                for (int i = 0; i < items.size(); i++) {
                    final TextBlock item = items.valueAt(i);

                    // Validity below does not use this value; it only changes the reported
                    // operator, e.g. a 4-4-4 number is reported as Hutch when the stored carrier
                    // is Hutch.
                    String defaultCarrier = Hawk.get(OperatorUtil.DEFAULT_CARRIER, "");
                    Log.d("OCRDetecterProcessor", "isValidCardNumber: defaultCarrier " + defaultCarrier);
                    if (item.getValue() != null && !item.getValue().isEmpty() && OperatorUtil.isValidCardNumber(item.getValue())) {
                        Log.d("Ocr Detection", "getCardNumber receiveDetections:  item.getValue()" + item.getValue());
                        if (scanListener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scanListener.scanSuccess(item.getValue(), OperatorUtil.findOperator(item.getValue(),defaultCarrier));
                                }
                            });
                            return;
                        }

                    }



                }

            }
        }
        catch (Exception ex)
        {
            // scanFailed runs on the detector's calling thread, not through runOnUiThread like
            // scanSuccess.
            ex.printStackTrace();
            if(scanListener!=null)
            {
                scanListener.scanFailed();
            }
        }

    }

    public void release()
    {

    }
}
