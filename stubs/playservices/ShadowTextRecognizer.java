// Stand-in for Google Play services' on-device text recognition behind TextRecognizer.detect: reads
// the frame's bytes up to the first zero byte as UTF-8 text; one TextBlock per paragraph, keyed 0, 1, ...
package playservices;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

@Implements(TextRecognizer.class)
public class ShadowTextRecognizer
{
    @Implementation
    protected boolean isOperational()
    {
        // Always true in this stub, unlike Play services, where it is false until the recognizer's
        // native dependencies are available on the device.
        return true;
    }

    @Implementation
    protected SparseArray<TextBlock> detect(Frame frame)
    {
        String text = new String(frame.getGrayscaleImageData().array(), StandardCharsets.UTF_8).split("\0")[0];
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (String paragraph : text.split("\n\\s*\n")) {
            if (!paragraph.isBlank()) {
                TextBlock block = ReflectionHelpers.callConstructor(TextBlock.class,
                        ReflectionHelpers.ClassParameter.from(SparseArray.class, new SparseArray<>()));
                ((ShadowTextBlock) Shadow.extract(block)).value = paragraph;
                blocks.put(blocks.size(), block);
            }
        }
        return blocks;
    }
}
