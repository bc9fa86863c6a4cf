package com.syrorix.chaosbag.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import java.io.Serializable;

/**
 * Descriptions for each token, of what they do.
 */
@XStreamAlias("tokenEffect")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"mEffect"})
public class TokenEffect implements Serializable {

    // The token this effect goes with
    @XStreamAlias("token")
    @XStreamAsAttribute()
    private ChaosToken mToken;

    // The difficulty level this effect applies to
    @XStreamAlias("difficulty")
    @XStreamAsAttribute()
    private Difficulty mDifficulty;

    // Description of what the token does on this difficulty level
    @XStreamAlias("effect")
    private String mEffect;

    // Nothing here assigns the fields. XStream fills them, taking mEffect from the element's text
    // and token and difficulty from its attributes.
    public ChaosToken getToken() {
        return mToken;
    }

    public Difficulty getDifficulty() {
        return mDifficulty;
    }

    public String getEffect() {
        return mEffect;
    }
}
