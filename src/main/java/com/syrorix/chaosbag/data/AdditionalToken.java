/*
 * Holds one extra token from a scenario's addToken XML element, read from its difficulty and token
 * attributes; ScenarioListing adds it to the bag when its difficulty is null or matches.
 */
package com.syrorix.chaosbag.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

@XStreamAlias("addToken")
public class AdditionalToken implements Serializable {
    @XStreamAlias("difficulty")
    @XStreamAsAttribute
    private Difficulty mDifficulty;
    @XStreamAlias("token")
    @XStreamAsAttribute
    private ChaosToken mToken;

    public Difficulty getDifficulty(){
        return mDifficulty;
    }
    public ChaosToken getToken(){return mToken;}
}
