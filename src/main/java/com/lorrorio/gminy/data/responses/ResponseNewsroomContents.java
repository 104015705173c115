/*
 * Backend answer carrying the newsroom's RSS news items as an array.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.RssNews;

public class ResponseNewsroomContents extends ResponseBase {
    public RssNews[] rssnews;
}
