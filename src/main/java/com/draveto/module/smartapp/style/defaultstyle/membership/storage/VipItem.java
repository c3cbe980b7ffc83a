/*
 * One VIP plan parsed by VipConfig, with its price, length in days and whether it starts
 * preselected.
 */
package com.draveto.module.smartapp.style.defaultstyle.membership.storage;

public class VipItem implements java.io.Serializable {

    public String id;
    public String name;
    public String description;
    public double price;
    public int days;
    public boolean selected;
}
