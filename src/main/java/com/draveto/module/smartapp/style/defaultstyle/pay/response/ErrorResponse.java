package com.draveto.module.smartapp.style.defaultstyle.pay.response;

/**
 * Adds no fields, carrying only the inherited status code and description.
 */
public class ErrorResponse extends BaseResponse {

}
