/*
 * Holds the position key of one enabled product from the payment config.
 */
package com.draveto.module.smartapp.style.defaultstyle.membership.storage;

public class PayProduct {

    public String position;
}
