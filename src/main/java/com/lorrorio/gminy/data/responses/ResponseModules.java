/*
 * Backend answer carrying the module array and a timestamp.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Module;

public class ResponseModules extends ResponseBase {
    public long ts;
    public Module[] modules;
}
