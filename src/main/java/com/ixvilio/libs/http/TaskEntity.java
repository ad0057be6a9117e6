package com.ixvilio.libs.http;

import org.apache.http.entity.StringEntity;

/**
 * task key-value pair.
 */
public class TaskEntity {
    public String baseUrl;
    public StringEntity params = null;
    
    public int taskId;

    /**
     * Request type 2 is the default, and TaskExecutor sets it again explicitly.
     */
    public int reqType = 2;
    
    public boolean calcSize = false;
    public String zipType = "gzip";

    public interface OnResultListener{
    	void onResult(final TaskEntity task);
    	void onError(final TaskEntity task);
    }
    
    public OnResultListener listener;
    
    //input object.
    public Object entityObject = null;
    
    //outObject. if parser is not null, return the parsed result.
    public Object outObject;
    
    /**
     * When set, outObject holds the parsed result instead of the raw
     * string.
     */
    public ParserFactory parser = null;
    
    //error info.
    public HttpError errorMsg;
    
    //key for db.
    public String key = null;
}
