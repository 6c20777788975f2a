/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: a banner is a plain view labelled
 * as an ad for its placement. No ad is fetched.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    public BannerView(Context context, String placement) {
        super(context);
        setText("Ad (" + placement + ")");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
