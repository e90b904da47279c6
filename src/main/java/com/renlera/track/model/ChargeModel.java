package com.renlera.track.model;

/**
 * A recharge order as saved by recharge/save; it is paid on the page recharge/pay/{rechargeId}.
 */
public class ChargeModel {

    private String rechargeId;

    /**
     * Set only by JSON parsing; this class has no setter.
     */
    public String getRechargeId() {
        return rechargeId;
    }
}
