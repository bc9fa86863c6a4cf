/*
 * Names each difficulty level with its display text, including the grouped ES and HE levels and
 * four mixed bag/effect levels.
 */
package com.syrorix.chaosbag.data;

import java.io.Serializable;

public enum Difficulty implements Serializable {
    EASY("Easy"), STANDARD("Standard"), HARD("Hard"), EXPERT("Expert"),
    ES("Easy/Standard"), HE("Hard/Expert"),
    MIXED_EASY_HARD("Easy Bag, Hard Effects"), MIXED_STANDARD_HARD("Standard Bag, Hard Effects"),
    MIXED_HARD_STANDARD("Hard Bag, Standard Effects"), MIXED_EXPERT_STANDARD("Expert Bag, Standard Effects");

    private String mName;

    Difficulty(String name){
        mName = name;
    }

    public String getName(){
        return mName;
    }

    /**
     * Overloads rather than overrides equals, so List.contains still uses identity. Called
     * directly, ES matches EASY or STANDARD and HE matches HARD or EXPERT in either order, while
     * EASY against STANDARD is false.
     */
    public boolean equals(Difficulty difficulty){
        if(difficulty == null){
            return false;
        }
        if(this == difficulty){
            return true;
        }
        if(this == ES && (difficulty == EASY || difficulty == STANDARD)){
            return true;
        }
        if(difficulty == ES && (this == EASY || this == STANDARD)){
            return true;
        }
        if(this == HE && (difficulty == HARD || difficulty == EXPERT)){
            return true;
        }
        if(difficulty == HE && (this == HARD || this == EXPERT)){
            return true;
        }
        return false;
    }
}
