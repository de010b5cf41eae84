package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * AIM answer sx2r of a secondary exchange: the fields of xu2.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sx2rType")
public class Sx2RType extends Xu2Type {
}
