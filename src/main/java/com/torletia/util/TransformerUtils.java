/*
 * Maps an integer index to a newly created object assignable to BannerTransformer, building a
 * fresh instance on each call. Indices 0 to 17 each select one class. Any other value, negatives
 * included, matches no case, and the method returns null, so callers must either check the result
 * or pass an index in range. The order is not alphabetical at 11 and 12, where StackTransformer
 * comes before ScaleInOutTransformer, so the index for a given class must be read from the switch
 * rather than from the import list.
 */
package com.torletia.util;

import com.torletia.animation.AccordionTransformer;
import com.torletia.animation.BackgroundToForegroundTransformer;
import com.torletia.animation.BannerTransformer;
import com.torletia.animation.CubeInTransformer;
import com.torletia.animation.CubeOutTransformer;
import com.torletia.animation.DefaultTransformer;
import com.torletia.animation.DepthPageTransformer;
import com.torletia.animation.FlipHorizontalTransformer;
import com.torletia.animation.FlipVerticalTransformer;
import com.torletia.animation.ForegroundToBackgroundTransformer;
import com.torletia.animation.RotateDownTransformer;
import com.torletia.animation.RotateUpTransformer;
import com.torletia.animation.ScaleInOutTransformer;
import com.torletia.animation.StackTransformer;
import com.torletia.animation.TabletTransformer;
import com.torletia.animation.ZoomInTransformer;
import com.torletia.animation.ZoomOutPageTransformer;
import com.torletia.animation.ZoomOutSlideTransformer;
import com.torletia.animation.ZoomOutTranformer;

public class TransformerUtils {

    /**
     * Example: getTransformer(4) returns a new DefaultTransformer, while getTransformer(18)
     * returns null.
     */
    public static BannerTransformer getTransformer(int which) {
        // Starts as null, and a switch with no default leaves it null for an unmatched index.
        BannerTransformer transformer = null;
        switch (which) {
            case 0:
                transformer = new AccordionTransformer();
                break;
            case 1:
                transformer = new BackgroundToForegroundTransformer();
                break;
            case 2:
                transformer = new CubeInTransformer();
                break;
            case 3:
                transformer = new CubeOutTransformer();
                break;
            case 4:
                transformer = new DefaultTransformer();
                break;
            case 5:
                transformer = new DepthPageTransformer();
                break;
            case 6:
                transformer = new FlipHorizontalTransformer();
                break;
            case 7:
                transformer = new FlipVerticalTransformer();
                break;
            case 8:
                transformer = new ForegroundToBackgroundTransformer();
                break;
            case 9:
                transformer = new RotateDownTransformer();
                break;
            case 10:
                transformer = new RotateUpTransformer();
                break;
            case 11:
                transformer = new StackTransformer();
                break;
            case 12:
                transformer = new ScaleInOutTransformer();
                break;
            case 13:
                transformer = new TabletTransformer();
                break;
            case 14:
                transformer = new ZoomInTransformer();
                break;
            case 15:
                // Three similarly named classes sit at 15, 16 and 17: ZoomOutPageTransformer,
                // ZoomOutSlideTransformer and ZoomOutTranformer, so the exact name matters when
                // choosing an index.
                transformer = new ZoomOutPageTransformer();
                break;
            case 16:
                transformer = new ZoomOutSlideTransformer();
                break;
            case 17:
                transformer = new ZoomOutTranformer();
                break;
        }
        return transformer;
    }

}
