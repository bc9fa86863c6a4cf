/*
 * States a bag token moves through while drawn, sealed or returned.
 */
package com.syrorix.chaosbag.data;

public enum ChaosTokenState {
    AVAILABLE, SEALED, DRAWN, DRAWN_AND_REMOVED,
}
