package com.draveto.module.smartapp.style.defaultstyle.membership.storage;

public class VipItem {

    public String id;
    public String name;
    public String description;
    public double price;
    public int days;
    public boolean selected;
}
