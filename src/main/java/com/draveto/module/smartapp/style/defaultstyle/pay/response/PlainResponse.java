/*
 * No fields of its own; only the inherited status code and description.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

public class PlainResponse extends BaseResponse {

}
