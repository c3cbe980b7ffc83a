/*
 * Holds just the inherited status code and description, adding nothing.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

public class ResultResponse extends BaseResponse {

}
