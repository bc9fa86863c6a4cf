/*
 * Maps a chaos token value to the drawable resource id used to picture it, and ChaosBagGridView
 * calls it for every bag token and every campaign-removed token it lays out.
 */
package com.syrorix.chaosbag.ui;

import com.syrorix.chaosbag.R;
import com.syrorix.chaosbag.data.ChaosToken;

public class ChaosTokenImageProvider {

    /**
     * Nineteen token values have a case here, each mapped to its own drawable; the grid view
     * passes the result straight to setImageResource.
     */
    public static int getResourceForToken(ChaosToken token) {
        // A null token throws NullPointerException at this switch, as switching on a null enum
        // does in Java.
        switch(token) {
            case TENTACLE:
                return R.drawable.chaos_token_tentacles;
            // ELDER_THING is drawn with the heart image, unlike the other cases, whose drawable
            // names follow the token name.
            case ELDER_THING:
                return R.drawable.chaos_token_heart;
            case ELDER_SIGN:
                return R.drawable.chaos_token_elder_sign;
            case CULTIST:
                return R.drawable.chaos_token_cultist;
            case SKULL:
                return R.drawable.chaos_token_skull;
            case PLUS_1:
                return R.drawable.chaos_token_plus_one;
            case ZERO:
                return R.drawable.chaos_token_zero;
            case MINUS_1:
                return R.drawable.chaos_token_minus_one;
            case MINUS_2:
                return R.drawable.chaos_token_minus_two;
            case MINUS_3:
                return R.drawable.chaos_token_minus_three;
            case MINUS_4:
                return R.drawable.chaos_token_minus_four;
            case MINUS_5:
                return R.drawable.chaos_token_minus_five;
            case MINUS_6:
                return R.drawable.chaos_token_minus_six;
            case MINUS_7:
                return R.drawable.chaos_token_minus_seven;
            case MINUS_8:
                return R.drawable.chaos_token_minus_eight;
            case BLESS:
                return R.drawable.chaos_token_bless;
            case CURSE:
                return R.drawable.chaos_token_curse;
            case FROST:
                return R.drawable.chaos_token_frost;
            case RELIC:
                return R.drawable.chaos_token_relic;
            // Any token without a case gets -1 rather than an exception.
            default:
                return -1;
        }
    }
}
