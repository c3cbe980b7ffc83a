/*
 * Declares nothing beyond the inherited status code and description.
 */
package com.draveto.module.smartapp.style.defaultstyle.pay.response;

public class QueryResponse extends BaseResponse {

}
