/*
 * Public-field pair of a body flag, false by default, and a BigInteger timestamp.
 */
package com.telveno.coco.model;

import java.math.BigInteger;

public class HeartRateBodyModel {
    public boolean body=false;
    public BigInteger timestamp;
}
