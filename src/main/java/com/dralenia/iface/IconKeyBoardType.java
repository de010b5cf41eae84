/*
 * Plain JAXB data holder for the iconKeyBoardType element: two boxed sizes, a hash algorithm name
 * and a list of IconKeyType entries, with no hand-written SOAP mapping.
 */
package com.dralenia.iface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "iconKeyBoardType", propOrder = {
    "sizeX",
    "sizeY",
    "storyHashAlgorithm",
    "iconKey"
})
public class IconKeyBoardType {

    // Boxed Integer, so an absent value stays null instead of becoming zero.
    protected Integer sizeX;
    protected Integer sizeY;
    protected String storyHashAlgorithm;
    protected List<IconKeyType> iconKey;

    public Integer getSizeX() {
        return sizeX;
    }

    public void setSizeX(Integer value) {
        this.sizeX = value;
    }

    public Integer getSizeY() {
        return sizeY;
    }

    public void setSizeY(Integer value) {
        this.sizeY = value;
    }

    public String getStoryHashAlgorithm() {
        return storyHashAlgorithm;
    }

    public void setStoryHashAlgorithm(String value) {
        this.storyHashAlgorithm = value;
    }

    // Creates the list on first call and returns it live; with no setter, entries are added
    // through this list.
    public List<IconKeyType> getIconKey() {
        if (iconKey == null) {
            iconKey = new ArrayList<IconKeyType>();
        }
        return this.iconKey;
    }
}
