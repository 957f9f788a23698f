// Stand-in for a TextBlock that Google Play services' text recognition makes: holds the text that
// ShadowTextRecognizer read out of the frame.
package playservices;

import com.google.android.gms.vision.text.TextBlock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextBlock.class)
public class ShadowTextBlock
{
    String value;

    @Implementation
    protected String getValue()
    {
        return value;
    }
}
