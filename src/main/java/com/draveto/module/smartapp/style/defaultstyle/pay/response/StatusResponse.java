/*
 * Only the inherited status code and description; no extra fields.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

public class StatusResponse extends BaseResponse {

}
