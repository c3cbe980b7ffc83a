package com.draveto.module.smartad;

/** Stand-in for the maker's ad module: told when a shown ad is closed. */
public interface AdShowCallback {
    void onFinish(boolean adExisted);
}
