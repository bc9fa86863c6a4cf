/*
 * Lists every token kind with a display string and the most of that kind a bag may hold. It also
 * converts token lists to and from the comma-separated strings Campaign saves in preferences.
 * fromString and valueOf both take constant names such as MINUS_1, not display strings such as -1.
 */
package com.syrorix.chaosbag.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("token")
public enum ChaosToken implements Serializable {
    /**
     * The second value is the most of that kind, returned by getMaxCount; TENTACLE displays as
     * "FAIL".
     */
    FROST("FROST", 8), // not actually chaos, but still considered a token
    BLESS("BLESS", 10),
    CURSE("CURSE", 10),
    PLUS_1("+1", 3),
    ZERO("0", 4),
    MINUS_1("-1", 5),
    MINUS_2("-2", 4),
    MINUS_3("-3", 3),
    MINUS_4("-4", 2),
    MINUS_5("-5", 2),
    MINUS_6("-6", 1),
    MINUS_7("-7", 1),
    MINUS_8("-8", 1),
    SKULL("S", 4),
    CULTIST("C", 4),
    RELIC("R", 4),
    ELDER_THING("ET", 4),
    TENTACLE("FAIL", 2),
    ELDER_SIGN("ES", 1),
    // No token should be here, since there can be unlimited versions of this token
    EMPTY("EMPTY", 99);

    private String displayString;
    private int mMaxCount;

    ChaosToken(String display, int maxCount){
        this.displayString = display;
        this.mMaxCount = maxCount;
    }

    public int getMaxCount() {
        return this.mMaxCount;
    }

    /**
     * True only for the four symbol tokens skull, cultist, relic and elder thing; the tentacle and
     * elder sign return false.
     */
    public boolean isSpecial(){
        return this == SKULL || this == CULTIST || this == RELIC || this == ELDER_THING;
    }

    /**
     * Maps a constant name to its token, as BagToken's stored strings use; any other string, such
     * as the display string "+1", throws IllegalArgumentException.
     */
    public static ChaosToken fromString(String requestedToken){
        switch(requestedToken) {
            case "FROST":
                return FROST;
            case "BLESS":
                return BLESS;
            case "CURSE":
                return CURSE;
            case "PLUS_1":
                return PLUS_1;
            case "ZERO":
                return ZERO;
            case "MINUS_1":
                return MINUS_1;
            case "MINUS_2":
                return MINUS_2;
            case "MINUS_3":
                return MINUS_3;
            case "MINUS_4":
                return MINUS_4;
            case "MINUS_5":
                return MINUS_5;
            case "MINUS_6":
                return MINUS_6;
            case "MINUS_7":
                return MINUS_7;
            case "MINUS_8":
                return MINUS_8;
            case "SKULL":
                return SKULL;
            case "CULTIST":
                return CULTIST;
            case "RELIC":
                return RELIC;
            case "ELDER_THING":
                return ELDER_THING;
            case "TENTACLE":
                return TENTACLE;
            case "ELDER_SIGN":
                return ELDER_SIGN;
            default:
                throw new IllegalArgumentException("Unknown token request: " + requestedToken);
        }
    }

    /**
     * Each token is written by its enum name and followed by a comma, e.g. [BLESS, MINUS_1] gives
     * "BLESS,MINUS_1,", and an empty list gives an empty string.
     */
    public static String buildTokenListString(List<ChaosToken> tokens){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < tokens.size(); i++){
            builder.append(tokens.get(i));
            builder.append(",");
        }
        return builder.toString();
    }

    public static List<ChaosToken> parseTokenListString(String tokenList){
        List<ChaosToken> tokens = new ArrayList<>();
        if(tokenList.isEmpty()){
            return tokens;
        }
        // String.split drops trailing empty pieces, so the final comma from buildTokenListString
        // yields no extra entry: "BLESS,MINUS_1," parses back to [BLESS, MINUS_1]. An unknown name
        // makes valueOf throw.
        String[] names = tokenList.split(",");
        for(String name : names){
            tokens.add(ChaosToken.valueOf(name));
        }
        return tokens;
    }
}
