/*
 * Holds one browser control setting: a value, an id, a URL, a character-array spid and an index.
 * It copies these to and from a MappedObject by field name. map and unmap use the same five keys,
 * so a key renamed on only one side breaks the round trip.
 */
package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.tools.Arrays;

import java.io.Serializable;

/**
 * class which hold data of Control settings
 */
public class BrowserControlSet implements Serializable, Mapable {
    private static final long serialVersionUID = 1729919294753469085L;
    private String bcValue;
    private String bcId;
    private String bcUrl;
    private char[] bcSpid = null;
    private int index = 0;

    public BrowserControlSet() {
        super();
    }
    
    /**
     * Sets only value, id and URL; spid stays null and index stays 0.
     */
    public BrowserControlSet(String bcValue, String bcId, String bcUrl){
        this.setBcValue(bcValue);
        this.setBcId(bcId);
        this.setBcUrl(bcUrl);
    }

    @Override
    public void map(MappedObject mappedObject) {
        mappedObject.add("bcValue", bcValue);
        mappedObject.add("bcId", bcId);
        mappedObject.add("bcUrl", bcUrl);
        // The char array is carried as a string through MapingUtils, and unmap turns it back into
        // an array with asCharArray.
        mappedObject.add("bcSpid", MapingUtils.asString(bcSpid));
        mappedObject.add("index", index);
    }

    @Override
    public void unmap(MappedObject mappedObject) {
        // Each read passes the field's current value as the default.
        bcValue = mappedObject.getString("bcValue", bcValue);
        bcId = mappedObject.getString("bcId", bcId);
        bcUrl = mappedObject.getString("bcUrl", bcUrl);
        bcSpid = MapingUtils.asCharArray(mappedObject.getString("bcSpid", MapingUtils.asString(bcSpid)));
        index = mappedObject.getInt("index", index);
    }

    public String getBcValue() {
        return bcValue;
    }

    public void setBcValue(String bcValue) {
        this.bcValue = bcValue;
    }

    public String getBcId() {
        return bcId;
    }

    public void setBcId(String bcId) {
        this.bcId = bcId;
    }

    public String getBcUrl() {
        return bcUrl;
    }

    public void setBcUrl(String bcUrl) {
        this.bcUrl = bcUrl;
    }

    /**
     * Returns the stored array itself, so changes the caller makes reach this object.
     */
    public char[] getBcSpid() {
        return bcSpid;
    }

    public void setBcSpid(char[] bcSpid) {
        this.bcSpid = Arrays.clone(bcSpid);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Prints only the length of bcValue, never its content, and leaves out bcSpid and index.
        StringBuilder builder = new StringBuilder();
        if (bcValue != null) {
            builder.append("BrowserControlSet [bcValue(length)=");
            builder.append(bcValue.length());
        } else {
            builder.append("BrowserControlSet [bcValue=null");
        }
        builder.append(", bcId=");
        builder.append(bcId);
        builder.append(", bcUrl=");
        builder.append(bcUrl);
        builder.append("]");
        return builder.toString();
    }
}
