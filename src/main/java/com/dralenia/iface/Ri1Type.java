package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Parameters of the first phase of re-initialization (ri1): the fields of ii1.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri1Type")
public class Ri1Type extends Ii1Type {
}
