/* Stand-in for Chris Banes' PhotoView (not served as a jar): an image view that shows the whole image
 * centred (pinch zoom is not reproduced). */
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
